// Stand-in for ExoPlayer's DefaultBandwidthMeter: a type only; it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
