// Stand-in for ExoPlayer's TrackGroupArray: the track groups of a source or of one renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    /** Number of groups. */
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups.clone();
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }

    /** The index of that very group, or -1. */
    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}
