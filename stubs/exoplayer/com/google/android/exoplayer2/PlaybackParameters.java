// Stand-in for ExoPlayer's PlaybackParameters: playback speed and pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    /** Normal speed and pitch. */
    public static final PlaybackParameters a = new PlaybackParameters(1f, 1f);

    /** Speed factor. */
    public final float b;
    /** Pitch factor. */
    public final float c;

    public PlaybackParameters(float speed, float pitch) {
        this.b = speed;
        this.c = pitch;
    }
}
