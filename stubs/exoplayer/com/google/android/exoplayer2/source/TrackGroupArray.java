// Stand-in for ExoPlayer's TrackGroupArray: the track groups of a source or of one renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    /** Number of groups. */
    public final int b;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups.clone();
        this.b = groups.length;
    }

    public TrackGroup a(int index) {
        return groups[index];
    }

    /** indexOf: the index of that very group, or -1. */
    public int a(TrackGroup group) {
        for (int i = 0; i < b; i++) {
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}
