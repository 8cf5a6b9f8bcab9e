// Stand-in for ExoPlayer's DrmSessionManager: a type only.
package com.google.android.exoplayer2.c;

public interface d<T> {
}
