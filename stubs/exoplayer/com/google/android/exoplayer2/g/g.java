// Stand-in for ExoPlayer's ExtractorMediaSource: a progressive media file, opened only to check it exists.
package com.google.android.exoplayer2.g;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.j.m;

public final class g implements i {

    /** Read by the stand-in player. */
    public final Uri uri;

    public g(Uri uri, m dataSourceFactory, c_2 extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
