// Stand-in for ExoPlayer's DefaultSsChunkSource: holds only its factory type.
package com.google.android.exoplayer2.g.d;

import com.google.android.exoplayer2.j.m;

public final class a_2 {

    private a_2() {
    }

    public static final class a {

        public a(m dataSourceFactory) {
        }
    }
}
