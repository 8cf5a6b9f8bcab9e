// Stand-in for ExoPlayer's DefaultDashChunkSource: holds only its factory type.
package com.google.android.exoplayer2.g.b;

import com.google.android.exoplayer2.j.m;

public final class f {

    private f() {
    }

    public static final class a {

        public a(m dataSourceFactory) {
        }
    }
}
