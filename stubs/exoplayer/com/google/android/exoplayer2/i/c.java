// Stand-in for ExoPlayer's DefaultTrackSelector: keeps the tracks the stand-in player found, a size cap and overrides.
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.s;
import com.google.android.exoplayer2.g.t;
import com.google.android.exoplayer2.k_2;

public class c {

    /** Selection parameters: only the maximum video size. */
    public static final class a {

        final int maxWidth;
        final int maxHeight;

        a(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public a a(int maxVideoWidth, int maxVideoHeight) {
            return new a(maxVideoWidth, maxVideoHeight);
        }
    }

    private volatile a parameters = new a(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private volatile e.a trackInfo = new e.a(new t[] {new t(), new t(), new t()});
    private final e.b[] overrides = new e.b[3];

    public c(f.a trackSelectionFactory) {
    }

    public a a() {
        return parameters;
    }

    public void a(a parameters) {
        this.parameters = parameters;
    }

    /** Before the player knows its tracks, every renderer has no groups. */
    public e.a b() {
        return trackInfo;
    }

    public synchronized void a(int rendererIndex, t groups, e.b override) {
        overrides[rendererIndex] = override;
    }

    /** Called by the stand-in player: the track groups of renderers 0 (video), 1 (audio) and 2 (text). */
    public void setTracks(t[] rendererGroups) {
        trackInfo = new e.a(rendererGroups);
    }

    /**
     * Called by the stand-in player: the format playing on a renderer, or null. An override that
     * fits the current groups wins; otherwise the first group is used. Within the group, the
     * highest bitrate track that fits the size cap is taken, or the lowest bitrate one if none fits.
     */
    public synchronized k_2 selectedFormat(int rendererIndex) {
        e.a info = trackInfo;
        if (rendererIndex < 0 || rendererIndex >= info.a) {
            return null;
        }
        t groups = info.a(rendererIndex);
        e.b override = rendererIndex < overrides.length ? overrides[rendererIndex] : null;
        if (override != null && override.group >= 0 && override.group < groups.b) {
            s group = groups.a(override.group);
            k_2 best = null;
            for (int track : override.tracks) {
                if (track >= 0 && track < group.a_4) {
                    best = better(best, group.a(track));
                }
            }
            if (best != null) {
                return best;
            }
        }
        if (groups.b == 0) {
            return null;
        }
        s group = groups.a(0);
        k_2 best = null;
        for (int track = 0; track < group.a_4; track++) {
            best = better(best, group.a(track));
        }
        return best;
    }

    private k_2 better(k_2 current, k_2 candidate) {
        if (current == null) {
            return candidate;
        }
        boolean currentFits = fits(current);
        boolean candidateFits = fits(candidate);
        if (currentFits != candidateFits) {
            return candidateFits ? candidate : current;
        }
        if (currentFits) {
            return candidate.b > current.b ? candidate : current;
        }
        return candidate.b < current.b ? candidate : current;
    }

    private boolean fits(k_2 format) {
        a limits = parameters;
        return format.width <= limits.maxWidth && format.height <= limits.maxHeight;
    }
}
