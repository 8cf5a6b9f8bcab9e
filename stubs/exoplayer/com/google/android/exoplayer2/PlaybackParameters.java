// Stand-in for ExoPlayer's PlaybackParameters: playback speed and pitch.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    /** Normal speed and pitch. */
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    /** Speed factor. */
    public final float speed;
    /** Pitch factor. */
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
