// Stand-in for ExoPlayer's DecoderCounters: a type only.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
