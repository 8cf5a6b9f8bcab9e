// Stand-in for ExoPlayer's ExoPlaybackException: the error the stand-in player reports to its listeners.
package com.google.android.exoplayer2;

public class e_2 extends Exception {

    e_2(String message, Throwable cause) {
        super(message, cause);
    }
}
