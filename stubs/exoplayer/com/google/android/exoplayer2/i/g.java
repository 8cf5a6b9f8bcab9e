// Stand-in for ExoPlayer's TrackSelectionArray: a type only.
package com.google.android.exoplayer2.i;

public final class g {
}
