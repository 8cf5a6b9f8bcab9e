// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory: keeps the user agent only.
package com.google.android.exoplayer2.j;

public final class o {

    final String userAgent;

    public o(String userAgent, k listener) {
        this.userAgent = userAgent;
    }
}
