// Stand-in for ExoPlayer's Format: the few fields of a track that PlayerActivity reads.
package com.google.android.exoplayer2;

public final class Format {

    /** Bitrate in bits per second, or -1 if unknown. */
    public final int bitrate;
    /**
     * MIME type of the container, for example "audio/mp4". A side-loaded text format keeps its
     * "text/vtt" here too.
     */
    public final String containerMimeType;
    /** Audio channel count, or -1 if unknown or not audio. */
    public final int channelCount;
    /** Language code, or null. */
    public final String language;
    /** Video width and height in pixels, or -1 if unknown or not video. Used by the stand-in only. */
    public final int width;
    public final int height;

    Format(String mimeType, String language, int bitrate, int channels, int width, int height) {
        this.containerMimeType = mimeType;
        this.language = language;
        this.bitrate = bitrate;
        this.channelCount = channels;
        this.width = width;
        this.height = height;
    }

    /** A text format, as used for a side-loaded subtitle file. */
    public static Format createTextSampleFormat(String id, String mimeType, int selectionFlags, String language,
            Object drmInitData) {
        return new Format(mimeType, language, -1, -1, -1, -1);
    }
}
