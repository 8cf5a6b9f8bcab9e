// Stand-in for ExoPlayer's UnsupportedDrmException: declared only; the stand-in never throws it.
package com.google.android.exoplayer2.c;

public final class l extends Exception {
}
