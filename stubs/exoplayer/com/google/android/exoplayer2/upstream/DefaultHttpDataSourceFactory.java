// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: keeps the user agent only.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {

    final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }
}
