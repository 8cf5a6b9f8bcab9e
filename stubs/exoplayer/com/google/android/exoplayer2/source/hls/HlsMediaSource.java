// Stand-in for ExoPlayer's HlsMediaSource: the playlist is opened only to check it exists.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsMediaSource implements MediaSource {

    /** Read by the stand-in player. */
    public final Uri uri;

    public HlsMediaSource(Uri manifestUri, DefaultDataSourceFactory dataSourceFactory, Handler eventHandler,
            Object eventListener) {
        this.uri = manifestUri;
    }
}
