// Stand-in for ExoPlayer's UnsupportedDrmException: declared only; the stand-in never throws it.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
}
