// Stand-in for ExoPlayer's Player interface: holds the event listener PlayerActivity implements.
package com.google.android.exoplayer2;

public interface f_2 {

    /** Player events. Every call is made on the main looper. */
    interface a {

        void a(x timeline, Object manifest);

        void a(com.google.android.exoplayer2.g.t trackGroups, com.google.android.exoplayer2.i.g trackSelections);

        void a(boolean isLoading);

        /** States: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        void b(int repeatMode);

        void a(e_2 error);

        void c();

        void a(q playbackParameters);
    }
}
