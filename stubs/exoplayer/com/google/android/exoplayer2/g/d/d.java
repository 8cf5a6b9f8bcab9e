// Stand-in for ExoPlayer's SsMediaSource: the manifest is opened only to check it exists.
package com.google.android.exoplayer2.g.d;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.j.m;

public final class d implements i {

    /** Read by the stand-in player. */
    public final Uri uri;

    public d(Uri manifestUri, m manifestDataSourceFactory, a_2.a chunkSourceFactory, Handler eventHandler,
            Object eventListener) {
        this.uri = manifestUri;
    }
}
