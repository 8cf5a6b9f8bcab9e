// Stand-in for ExoPlayer's VideoRendererEventListener: video events the stand-in player may report.
package com.google.android.exoplayer2.l;

import android.view.Surface;

import com.google.android.exoplayer2.b.d;
import com.google.android.exoplayer2.k_2;

public interface g {

    void a_(d counters);

    void a_(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** The video format in use; the stand-in calls this once tracks are known. */
    void a_(k_2 format);

    void a(int count, long elapsedMs);

    /** The video size; the stand-in calls this once tracks are known, with rotation 0 and ratio 1. */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void b_(d counters);
}
