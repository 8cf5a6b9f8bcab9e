// Stand-in for ExoPlayer's AudioRendererEventListener: audio events the stand-in player may report.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface AudioRendererEventListener {

    void onAudioEnabled(DecoderCounters counters);

    void onAudioSessionId(int audioSessionId);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** The audio format in use; the stand-in calls this once tracks are known. */
    void onAudioInputFormatChanged(Format format);

    void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void onAudioDisabled(DecoderCounters counters);
}
