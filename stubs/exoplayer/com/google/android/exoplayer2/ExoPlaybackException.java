// Stand-in for ExoPlayer's ExoPlaybackException: the error the stand-in player reports to its listeners.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
