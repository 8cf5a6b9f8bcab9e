// Stand-in for ExoPlayer's C constants: only the Widevine scheme id that PlayerActivity reads.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    /** The Widevine DRM scheme id. */
    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    private C() {
    }
}
