// Stand-in for ExoPlayer's DefaultExtractorsFactory: a type only.
package com.google.android.exoplayer2.d;

public final class c_2 {
}
