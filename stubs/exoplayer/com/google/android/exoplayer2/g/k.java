// Stand-in for ExoPlayer's MergingMediaSource: the stand-in player plays the tracks of all parts together.
package com.google.android.exoplayer2.g;

public final class k implements i {

    /** The merged sources, read by the stand-in player. */
    public final i[] sources;

    public k(i... sources) {
        this.sources = sources.clone();
    }
}
