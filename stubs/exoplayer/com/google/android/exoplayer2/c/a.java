// Stand-in for ExoPlayer's DefaultDrmSessionManager: asks its callback for a licence; decrypts nothing.
package com.google.android.exoplayer2.c;

import android.os.Handler;

import java.io.IOException;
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

    @Override
    public void acquireSession() throws IOException {
        callback.executeKeyRequest(uuid, new byte[0]);
    }
}
