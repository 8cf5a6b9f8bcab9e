// Stand-in for ExoPlayer's TrackSelection: holds only its factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
