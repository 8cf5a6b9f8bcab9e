// Stand-in for ExoPlayer's CaptionStyleCompat: the subtitle style values, kept as given.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {

    final int foregroundColor;
    final int highlightColor;
    final int backgroundColor;
    final int windowColor;
    /** 0 none, 1 outline, 2 drop shadow, 3 raised, 4 depressed. */
    final int edgeType;
    final int edgeColor;
    final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int highlightColor, int backgroundColor, int windowColor,
            int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.highlightColor = highlightColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
