// Stand-in for ExoPlayer's VideoRendererEventListener: video events the stand-in player may report.
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {

    void onVideoEnabled(DecoderCounters counters);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** The video format in use; the stand-in calls this once tracks are known. */
    void onVideoInputFormatChanged(Format format);

    void onDroppedFrames(int count, long elapsedMs);

    /** The video size; the stand-in calls this once tracks are known, with rotation 0 and ratio 1. */
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame(Surface surface);

    void onVideoDisabled(DecoderCounters counters);
}
