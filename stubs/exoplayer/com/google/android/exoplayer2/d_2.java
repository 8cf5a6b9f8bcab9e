// Stand-in for ExoPlayer's DefaultRenderersFactory: only carries the context to the player factory.
package com.google.android.exoplayer2;

import android.content.Context;

public class d_2 {

    final Context context;

    public d_2(Context context, com.google.android.exoplayer2.c.d<com.google.android.exoplayer2.c.g> drmSessionManager,
            int extensionRendererMode) {
        this.context = context;
    }
}
