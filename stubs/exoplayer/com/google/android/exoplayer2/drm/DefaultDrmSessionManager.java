// Stand-in for ExoPlayer's DefaultDrmSessionManager: asks its callback for a licence; decrypts nothing.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    final UUID uuid;
    final FrameworkMediaDrm mediaDrm;
    final HttpMediaDrmCallback callback;

    /**
     * The key request parameters, event handler and listener are ignored here; ExoPlayer's manager
     * uses them.
     */
    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, Object eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }

    @Override
    public void acquireSession() throws IOException {
        // Sends an empty request and drops the reply, unlike ExoPlayer, which builds the request
        // from the media DRM and keeps the keys.
        callback.executeKeyRequest(uuid, new byte[0]);
    }
}
