// Stand-in for ExoPlayer's SingleSampleMediaSource: a side-loaded subtitle file, reported as one text track.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.k_2;

public final class r implements i {

    /** Read by the stand-in player; the file itself is never opened. */
    public final Uri uri;
    public final k_2 format;

    public r(Uri uri, m dataSourceFactory, k_2 format, long durationUs) {
        this.uri = uri;
        this.format = format;
    }
}
