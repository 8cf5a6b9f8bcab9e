// Stand-in for ExoPlayer's DefaultTrackSelector: keeps the tracks the stand-in player found, a size cap and overrides.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;

public class DefaultTrackSelector {

    /** Selection parameters: only the maximum video size. */
    public static final class Parameters {

        final int maxWidth;
        final int maxHeight;

        Parameters(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public Parameters withMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return new Parameters(maxVideoWidth, maxVideoHeight);
        }
    }

    private volatile Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private volatile MappedTrackInfo trackInfo = new MappedTrackInfo(
            new TrackGroupArray[] {new TrackGroupArray(), new TrackGroupArray(), new TrackGroupArray()});
    private final SelectionOverride[] overrides = new SelectionOverride[3];

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /** Before the player knows its tracks, every renderer has no groups. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return trackInfo;
    }

    public synchronized void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
            SelectionOverride override) {
        overrides[rendererIndex] = override;
    }

    /** Called by the stand-in player: the track groups of renderers 0 (video), 1 (audio) and 2 (text). */
    public void setTracks(TrackGroupArray[] rendererGroups) {
        trackInfo = new MappedTrackInfo(rendererGroups);
    }

    /**
     * Called by the stand-in player: the format playing on a renderer, or null. An override that
     * fits the current groups wins; otherwise the first group is used. Within the group, the
     * highest bitrate track that fits the size cap is taken, or the lowest bitrate one if none fits.
     */
    public synchronized Format selectedFormat(int rendererIndex) {
        MappedTrackInfo info = trackInfo;
        if (rendererIndex < 0 || rendererIndex >= info.length) {
            return null;
        }
        TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        SelectionOverride override = rendererIndex < overrides.length ? overrides[rendererIndex] : null;
        if (override != null && override.group >= 0 && override.group < groups.length) {
            TrackGroup group = groups.get(override.group);
            Format best = null;
            for (int track : override.tracks) {
                if (track >= 0 && track < group.length) {
                    best = better(best, group.getFormat(track));
                }
            }
            if (best != null) {
                return best;
            }
        }
        if (groups.length == 0) {
            return null;
        }
        TrackGroup group = groups.get(0);
        Format best = null;
        for (int track = 0; track < group.length; track++) {
            best = better(best, group.getFormat(track));
        }
        return best;
    }

    private Format better(Format current, Format candidate) {
        if (current == null) {
            return candidate;
        }
        boolean currentFits = fits(current);
        boolean candidateFits = fits(candidate);
        if (currentFits != candidateFits) {
            return candidateFits ? candidate : current;
        }
        if (currentFits) {
            return candidate.bitrate > current.bitrate ? candidate : current;
        }
        return candidate.bitrate < current.bitrate ? candidate : current;
    }

    private boolean fits(Format format) {
        Parameters limits = parameters;
        return format.width <= limits.maxWidth && format.height <= limits.maxHeight;
    }
}
