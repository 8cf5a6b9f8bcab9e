// Stand-in for ExoPlayer's DefaultDrmSessionManager: keeps its arguments; does no DRM.
package com.google.android.exoplayer2.c;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class a<T> implements d<T> {

    final UUID uuid;
    final h mediaDrm;
    final i callback;

    public a(UUID uuid, h mediaDrm, i callback, HashMap<String, String> optionalKeyRequestParameters,
            Handler eventHandler, Object eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }
}
