// Stand-in for ExoPlayer's Player interface: holds the event listener PlayerActivity implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** Player events. Every call is made on the main looper. */
    interface EventListener {

        void a(Timeline timeline, Object manifest);

        void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void a(boolean isLoading);

        /** States: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        void b(int repeatMode);

        void a(ExoPlaybackException error);

        void c();

        void a(PlaybackParameters playbackParameters);
    }
}
