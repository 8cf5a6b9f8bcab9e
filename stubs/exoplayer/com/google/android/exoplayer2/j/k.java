// Stand-in for ExoPlayer's DefaultBandwidthMeter: a type only; it measures nothing.
package com.google.android.exoplayer2.j;

public final class k {
}
