// Stand-in for ExoPlayer's DrmSessionManager: what the stand-in player asks of it for protected media.
package com.google.android.exoplayer2.drm;

import java.io.IOException;

public interface DrmSessionManager<T> {

    /** Gets a licence for protected media; throws when none can be had. Runs on the player's loading thread. */
    void acquireSession() throws IOException;
}
