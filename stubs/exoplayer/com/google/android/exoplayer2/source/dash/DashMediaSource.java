// Stand-in for ExoPlayer's DashMediaSource: the stand-in player reads the MPD at this Uri for tracks and duration.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DashMediaSource implements MediaSource {

    /** Read by the stand-in player. */
    public final Uri uri;

    public DashMediaSource(Uri manifestUri, DefaultDataSourceFactory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = manifestUri;
    }
}
