// Stand-in for ExoPlayer's DashMediaSource: the stand-in player reads the MPD at this Uri for tracks and duration.
package com.google.android.exoplayer2.g.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.j.m;

public final class c implements i {

    /** Read by the stand-in player. */
    public final Uri uri;

    public c(Uri manifestUri, m manifestDataSourceFactory, f.a chunkSourceFactory, Handler eventHandler,
            Object eventListener) {
        this.uri = manifestUri;
    }
}
