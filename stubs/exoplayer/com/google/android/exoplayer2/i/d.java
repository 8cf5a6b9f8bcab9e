// Stand-in for ExoPlayer's FixedTrackSelection: holds only its factory type.
package com.google.android.exoplayer2.i;

public final class d {

    private d() {
    }

    public static final class a implements f.a {

        public a() {
        }
    }
}
