// Stand-in for ExoPlayer's TrackGroupArray: the track groups of a source or of one renderer.
package com.google.android.exoplayer2.g;

public final class t {

    /** Number of groups. */
    public final int b;
    private final s[] groups;

    public t(s... groups) {
        this.groups = groups.clone();
        this.b = groups.length;
    }

    public s a(int index) {
        return groups[index];
    }

    /** indexOf: the index of that very group, or -1. */
    public int a(s group) {
        for (int i = 0; i < b; i++) {
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}
