// Stand-in for ExoPlayer's MergingMediaSource: the stand-in player plays the tracks of all parts together.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {

    /** The merged sources, read by the stand-in player. */
    public final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources.clone();
    }
}
