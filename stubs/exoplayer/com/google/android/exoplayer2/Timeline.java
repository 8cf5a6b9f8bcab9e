// Stand-in for ExoPlayer's Timeline: a type only; the stand-in player never reports one.
package com.google.android.exoplayer2;

public class Timeline {
}
