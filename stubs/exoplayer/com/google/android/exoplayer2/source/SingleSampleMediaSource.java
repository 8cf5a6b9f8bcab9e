// Stand-in for ExoPlayer's SingleSampleMediaSource: a side-loaded subtitle file, reported as one text track.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class SingleSampleMediaSource implements MediaSource {

    /** Read by the stand-in player; the file itself is never opened. */
    public final Uri uri;
    public final Format format;

    public SingleSampleMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, Format format,
            long durationUs) {
        this.uri = uri;
        this.format = format;
    }
}
