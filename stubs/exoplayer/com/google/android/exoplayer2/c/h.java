// Stand-in for ExoPlayer's FrameworkMediaDrm: never fails, so the movie player is always built.
package com.google.android.exoplayer2.c;

import java.util.UUID;

public final class h {

    final UUID uuid;

    private h(UUID uuid) {
        this.uuid = uuid;
    }

    public static h a(UUID uuid) throws l {
        return new h(uuid);
    }
}
