// Stand-in for ExoPlayer's ExoPlayerFactory: builds the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

public final class g_2 {

    private g_2() {
    }

    public static w a(Context context, com.google.android.exoplayer2.i.c trackSelector) {
        return new w(context, trackSelector, null);
    }

    public static w a(d_2 renderersFactory, com.google.android.exoplayer2.i.c trackSelector) {
        return new w(renderersFactory.context, trackSelector, renderersFactory.drmSessionManager);
    }
}
