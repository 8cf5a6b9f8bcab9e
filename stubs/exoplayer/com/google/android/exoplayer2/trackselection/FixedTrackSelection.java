// Stand-in for ExoPlayer's FixedTrackSelection: holds only its factory type.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory() {
        }
    }
}
