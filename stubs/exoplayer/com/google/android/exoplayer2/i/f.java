// Stand-in for ExoPlayer's TrackSelection: holds only its factory type.
package com.google.android.exoplayer2.i;

public interface f {

    interface a {
    }
}
