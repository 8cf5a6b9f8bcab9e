// Stand-in for ExoPlayer's DefaultRenderersFactory: carries the context and the DRM session manager to the player factory.
package com.google.android.exoplayer2;

import android.content.Context;

public class d_2 {

    final Context context;
    final com.google.android.exoplayer2.c.d<com.google.android.exoplayer2.c.g> drmSessionManager;

    public d_2(Context context, com.google.android.exoplayer2.c.d<com.google.android.exoplayer2.c.g> drmSessionManager,
            int extensionRendererMode) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
    }
}
