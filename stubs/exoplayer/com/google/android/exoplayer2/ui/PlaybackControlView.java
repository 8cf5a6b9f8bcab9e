// Stand-in for ExoPlayer's PlaybackControlView: holds only its visibility listener type.
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    private PlaybackControlView() {
    }

    public interface VisibilityListener {

        /** Called with View.VISIBLE or View.GONE when the controller shows or hides. */
        void onVisibilityChange(int visibility);
    }
}
