// Stand-in for ExoPlayer's TrackGroup: the formats of one adaptation set.
package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.k_2;

public final class s {

    /** Number of tracks. */
    public final int a_4;
    private final k_2[] formats;

    public s(k_2... formats) {
        this.formats = formats.clone();
        this.a_4 = formats.length;
    }

    public k_2 a(int index) {
        return formats[index];
    }
}
