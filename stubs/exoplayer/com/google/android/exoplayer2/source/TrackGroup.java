// Stand-in for ExoPlayer's TrackGroup: the formats of one adaptation set.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    /** Number of tracks. */
    public final int a_4;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats.clone();
        this.a_4 = formats.length;
    }

    public Format a(int index) {
        return formats[index];
    }
}
