// Stand-in for ExoPlayer's DefaultExtractorsFactory: a type only.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
