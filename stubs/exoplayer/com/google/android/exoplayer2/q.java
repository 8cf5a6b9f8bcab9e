// Stand-in for ExoPlayer's PlaybackParameters: playback speed and pitch.
package com.google.android.exoplayer2;

public final class q {

    /** Normal speed and pitch. */
    public static final q a = new q(1f, 1f);

    /** Speed factor. */
    public final float b;
    /** Pitch factor. */
    public final float c;

    public q(float speed, float pitch) {
        this.b = speed;
        this.c = pitch;
    }
}
