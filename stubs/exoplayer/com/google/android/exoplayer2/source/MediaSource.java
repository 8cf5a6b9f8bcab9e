// Stand-in for ExoPlayer's MediaSource: the type every stand-in media source implements.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
