// Stand-in for ExoPlayer's VideoRendererEventListener: video events the stand-in player may report.
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {

    void a_(DecoderCounters counters);

    void a_(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** The video format in use; the stand-in calls this once tracks are known. */
    void a_(Format format);

    void a(int count, long elapsedMs);

    /** The video size; the stand-in calls this once tracks are known, with rotation 0 and ratio 1. */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void b_(DecoderCounters counters);
}
