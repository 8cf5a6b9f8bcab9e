// Stand-in for ExoPlayer's HlsMediaSource: the playlist is opened only to check it exists.
package com.google.android.exoplayer2.g.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.i;
import com.google.android.exoplayer2.j.m;

public final class h implements i {

    /** Read by the stand-in player. */
    public final Uri uri;

    public h(Uri manifestUri, m dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = manifestUri;
    }
}
