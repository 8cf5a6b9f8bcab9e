// Stand-in for ExoPlayer's AdaptiveTrackSelection: holds only its factory type.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.j.k;

public final class a {

    private a() {
    }

    public static final class a_2 implements f.a {

        public a_2(k bandwidthMeter) {
        }
    }
}
