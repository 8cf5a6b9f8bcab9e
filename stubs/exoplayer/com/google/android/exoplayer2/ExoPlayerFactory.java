// Stand-in for ExoPlayer's ExoPlayerFactory: builds the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector, null);
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector) {
        // ExoPlayer's factory uses the extension renderer mode to choose renderers; here it is
        // dropped and only the context and DRM session manager reach the player.
        return new SimpleExoPlayer(renderersFactory.context, trackSelector, renderersFactory.drmSessionManager);
    }
}
