// Stand-in for ExoPlayer's PlaybackControlView: holds only its visibility listener type.
package com.google.android.exoplayer2.ui;

public final class a {

    private a() {
    }

    public interface c {

        /** Called with View.VISIBLE or View.GONE when the controller shows or hides. */
        void a(int visibility);
    }
}
