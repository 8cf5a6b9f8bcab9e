// Stand-in for ExoPlayer's AudioRendererEventListener: audio events the stand-in player may report.
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.b.d;
import com.google.android.exoplayer2.k_2;

public interface e {

    void a(d counters);

    void a(int audioSessionId);

    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** The audio format in use; the stand-in calls this once tracks are known. */
    void a(k_2 format);

    void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void b(d counters);
}
