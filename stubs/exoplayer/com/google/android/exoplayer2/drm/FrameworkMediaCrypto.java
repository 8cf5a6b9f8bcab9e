// Stand-in for ExoPlayer's FrameworkMediaCrypto: a type only.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
