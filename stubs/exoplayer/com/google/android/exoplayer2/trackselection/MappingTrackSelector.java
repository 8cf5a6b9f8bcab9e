// Stand-in for ExoPlayer's MappingTrackSelector: its mapped track info and selection override.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class MappingTrackSelector {

    private MappingTrackSelector() {
    }

    /** The track groups of each renderer. Every track is reported as supported (4). */
    public static final class MappedTrackInfo {

        /** Number of renderers. */
        public final int length;
        private final TrackGroupArray[] rendererGroups;
        private final int[][][] support;

        MappedTrackInfo(TrackGroupArray[] rendererGroups) {
            this.length = rendererGroups.length;
            this.rendererGroups = rendererGroups.clone();
            this.support = new int[length][][];
            for (int renderer = 0; renderer < length; renderer++) {
                TrackGroupArray groups = rendererGroups[renderer];
                support[renderer] = new int[groups.length][];
                for (int group = 0; group < groups.length; group++) {
                    support[renderer][group] = new int[groups.get(group).length];
                    java.util.Arrays.fill(support[renderer][group], 4);
                }
            }
        }

        public TrackGroupArray getTrackGroups(int renderer) {
            return rendererGroups[renderer];
        }

        /** Throws ArrayIndexOutOfBoundsException for an index out of range. */
        public int getTrackFormatSupport(int renderer, int group, int track) {
            return support[renderer][group][track];
        }
    }

    /** Selects the given tracks of one group. */
    public static final class SelectionOverride {

        final int group;
        final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int group, int... tracks) {
            this.group = group;
            this.tracks = tracks.clone();
        }
    }
}
