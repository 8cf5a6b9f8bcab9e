// Stand-in for ExoPlayer's DecoderCounters: a type only.
package com.google.android.exoplayer2.b;

public final class d {
}
