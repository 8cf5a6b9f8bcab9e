// Stand-in for ExoPlayer's SimpleExoPlayer: plays no media; keeps the state PlayerActivity reads.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Renderer 0 is video, 1 audio and 2 text. Prepare reads the tracks: a DASH source's MPD is
 * parsed, other sources are only opened, and a subtitle source adds one text group. Local files
 * are read at once and http(s) Uris on a background thread. A manifest with ContentProtection
 * needs a licence from the DRM session manager, which only the renderers factory passes. Every
 * listener call is posted to the main looper and dropped once the player is released or prepared
 * again. The position follows SystemClock.elapsedRealtime() while ready and playWhenReady, times
 * the speed.
 */
public class SimpleExoPlayer implements Player {

    /**
     * Before prepare, and when the manifest has no duration, getDuration gives these ten minutes;
     * ExoPlayer gives C.TIME_UNSET while the duration is unknown.
     */
    private static final long DEFAULT_DURATION_MS = 10 * 60 * 1000;
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;
    /** Track types per renderer: video, audio, text. */
    private static final int[] RENDERER_TYPES = {2, 1, 3};
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?(?:([\\d.]+)W)?(?:([\\d.]+)D)?"
                    + "(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?");

    private final Context context;
    private final DefaultTrackSelector trackSelector;
    /** Null for a player built without a renderers factory: protected media then fails. */
    private final DrmSessionManager<?> drmSessionManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
        }
    };
    private volatile VideoRendererEventListener videoListener;
    private volatile AudioRendererEventListener audioListener;

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private long durationMs = DEFAULT_DURATION_MS;
    private boolean durationKnown;
    private long basePositionMs;
    private long baseTimeMs;
    /** Raised by every prepare and by release, so results of older loads are dropped. */
    private volatile int generation;
    private volatile boolean released;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector,
            DrmSessionManager<?> drmSessionManager) {
        this.context = context == null ? null : context.getApplicationContext();
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioListener = listener;
    }

    /** Sets playWhenReady. It changes no state, so no listener is called. */
    public void setPlayWhenReady(boolean playWhenReady) {
        // ExoPlayer calls onPlayerStateChanged when playWhenReady changes; this stub does not, so
        // listeners learn the new value only with the next state change.
        synchronized (this) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            rebase();
            this.playWhenReady = playWhenReady;
        }
        scheduleEndCheck();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Prepares the source: state 2 now, then tracks, format events and state 3 once it is read,
     * or an error. resetPosition moves the position to 0.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int loadGeneration = ++generation;
        synchronized (this) {
            rebase();
            if (resetPosition) {
                basePositionMs = 0;
            }
        }
        setState(STATE_BUFFERING);
        Runnable load = new Runnable() {
            @Override
            public void run() {
                final Media media = new Media();
                try {
                    read(source, media);
                    if (media.protectedContent) {
                        if (drmSessionManager == null) {
                            throw new IllegalStateException("Protected media needs a DrmSessionManager");
                        }
                        drmSessionManager.acquireSession();
                    }
                } catch (Exception e) {
                    final ExoPlaybackException error =
                            new ExoPlaybackException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
                    post(loadGeneration, new Runnable() {
                        @Override
                        public void run() {
                            onError(error);
                        }
                    });
                    return;
                }
                post(loadGeneration, new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(media);
                    }
                });
            }
        };
        if (usesNetwork(source)) {
            Thread thread = new Thread(load, "stand-in player loader");
            thread.setDaemon(true);
            thread.start();
        } else {
            load.run();
        }
    }

    /** Seeks, clamped to 0 and, once known, to the duration. Seeking back from the end state makes it ready again. */
    public void seekTo(long positionMs) {
        boolean leftEnd;
        synchronized (this) {
            basePositionMs = clamp(positionMs);
            baseTimeMs = now();
            leftEnd = state == STATE_ENDED && basePositionMs < durationMs;
        }
        if (leftEnd) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        final PlaybackParameters newParameters = parameters == null ? PlaybackParameters.DEFAULT : parameters;
        synchronized (this) {
            rebase();
            this.parameters = newParameters;
        }
        notifyListeners(generation, new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onPlaybackParametersChanged(newParameters);
            }
        });
        scheduleEndCheck();
    }

    public synchronized PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    /** Release: nothing advances or reports after this. */
    public void release() {
        synchronized (this) {
            rebase();
            released = true;
            generation++;
            state = STATE_IDLE;
        }
        handler.removeCallbacks(endCheck);
        listeners.clear();
        videoListener = null;
        audioListener = null;
    }

    /** Duration in ms: the MPD's mediaPresentationDuration, else ten minutes. */
    public synchronized long getDuration() {
        return durationMs;
    }

    /** Current position in ms. */
    public synchronized long getCurrentPosition() {
        long position = basePositionMs;
        if (isAdvancing()) {
            position += (long) ((now() - baseTimeMs) * parameters.speed);
        }
        return clamp(position);
    }

    /** Same as getCurrentPosition(). */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** The selected video format, or null. */
    public Format getVideoFormat() {
        return trackSelector == null ? null : trackSelector.selectedFormat(0);
    }

    /** The selected audio format, or null. */
    public Format getAudioFormat() {
        return trackSelector == null ? null : trackSelector.selectedFormat(1);
    }

    /** Track type of a renderer: 2 video, 1 audio, 3 text. */
    public int getRendererType(int rendererIndex) {
        // A fixed table of three renderers, so an index of 3 or more throws
        // ArrayIndexOutOfBoundsException; ExoPlayer's default renderers also include a metadata
        // renderer after the text one.
        return RENDERER_TYPES[rendererIndex];
    }

    // Playback state.

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Moves the base to the current position, before anything the position depends on changes. */
    private synchronized void rebase() {
        basePositionMs = getCurrentPosition();
        baseTimeMs = now();
    }

    private synchronized long clamp(long positionMs) {
        long position = Math.max(0, positionMs);
        return durationKnown ? Math.min(position, durationMs) : position;
    }

    private void setState(final int newState) {
        final boolean reportedPlayWhenReady;
        synchronized (this) {
            if (state == newState) {
                return;
            }
            rebase();
            state = newState;
            reportedPlayWhenReady = playWhenReady;
        }
        notifyListeners(generation, new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onPlayerStateChanged(reportedPlayWhenReady, newState);
            }
        });
        scheduleEndCheck();
    }

    /** While ready, checks for the end when the position should reach the duration. */
    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        long delayMs;
        synchronized (this) {
            if (released || state != STATE_READY || !durationKnown) {
                return;
            }
            long remainingMs = durationMs - getCurrentPosition();
            if (remainingMs <= 0) {
                delayMs = 0;
            } else if (isAdvancing() && parameters.speed > 0) {
                delayMs = (long) Math.ceil(remainingMs / parameters.speed);
            } else {
                return;
            }
        }
        handler.postDelayed(endCheck, delayMs);
    }

    private void checkEnded() {
        boolean ended;
        synchronized (this) {
            ended = !released && state == STATE_READY && getCurrentPosition() >= durationMs;
        }
        if (ended) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void onLoaded(Media media) {
        synchronized (this) {
            rebase();
            durationMs = media.durationMs > 0 ? media.durationMs : DEFAULT_DURATION_MS;
            durationKnown = true;
            basePositionMs = clamp(basePositionMs);
        }
        if (trackSelector != null) {
            trackSelector.setTracks(new TrackGroupArray[] {
                    new TrackGroupArray(media.video.toArray(new TrackGroup[0])),
                    new TrackGroupArray(media.audio.toArray(new TrackGroup[0])),
                    new TrackGroupArray(media.text.toArray(new TrackGroup[0]))});
        }
        final TrackGroupArray all = new TrackGroupArray(media.all.toArray(new TrackGroup[0]));
        final TrackSelectionArray selections = new TrackSelectionArray();
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(all, selections);
        }
        VideoRendererEventListener video = videoListener;
        Format videoFormat = getVideoFormat();
        if (video != null && videoFormat != null) {
            video.onVideoInputFormatChanged(videoFormat);
            if (videoFormat.width > 0 && videoFormat.height > 0) {
                // Rotation 0 and pixel ratio 1 are always reported here, whatever the stream
                // holds, unlike ExoPlayer, which reports the decoded stream's values.
                video.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1f);
            }
        }
        AudioRendererEventListener audio = audioListener;
        Format audioFormat = getAudioFormat();
        if (audio != null && audioFormat != null) {
            audio.onAudioInputFormatChanged(audioFormat);
        }
        setState(STATE_READY);
    }

    private void onError(ExoPlaybackException error) {
        synchronized (this) {
            rebase();
            state = STATE_IDLE;
        }
        handler.removeCallbacks(endCheck);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    // Listener delivery.

    private interface Event {
        void send(Player.EventListener listener);
    }

    private void notifyListeners(int eventGeneration, final Event event) {
        post(eventGeneration, new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }

    /** Runs on the main looper unless the player was released or prepared again meanwhile. */
    private void post(final int eventGeneration, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && eventGeneration == generation) {
                    runnable.run();
                }
            }
        });
    }

    // Sources and manifests. These run on the loading thread and touch no player state.

    private static final class Media {
        final List<TrackGroup> video = new ArrayList<>();
        final List<TrackGroup> audio = new ArrayList<>();
        final List<TrackGroup> text = new ArrayList<>();
        /** All groups in source and manifest order, as reported to the listeners. */
        final List<TrackGroup> all = new ArrayList<>();
        long durationMs = -1;
        /** Set when an adaptation set carries ContentProtection. */
        boolean protectedContent;
    }

    private static boolean usesNetwork(MediaSource source) {
        if (source instanceof MergingMediaSource) {
            for (MediaSource part : ((MergingMediaSource) source).sources) {
                if (usesNetwork(part)) {
                    return true;
                }
            }
            return false;
        }
        Uri uri = uriOf(source);
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static Uri uriOf(MediaSource source) {
        if (source instanceof DashMediaSource) {
            return ((DashMediaSource) source).uri;
        } else if (source instanceof SsMediaSource) {
            return ((SsMediaSource) source).uri;
        } else if (source instanceof HlsMediaSource) {
            return ((HlsMediaSource) source).uri;
        } else if (source instanceof ExtractorMediaSource) {
            return ((ExtractorMediaSource) source).uri;
        }
        return null;
    }

    private void read(MediaSource source, Media media) throws IOException {
        if (source instanceof MergingMediaSource) {
            for (MediaSource part : ((MergingMediaSource) source).sources) {
                read(part, media);
            }
        } else if (source instanceof SingleSampleMediaSource) {
            Format format = ((SingleSampleMediaSource) source).format;
            if (format != null) {
                TrackGroup group = new TrackGroup(format);
                media.text.add(group);
                media.all.add(group);
            }
        } else if (source instanceof DashMediaSource) {
            readManifest(open(uriOf(source)), media);
        } else if (uriOf(source) != null) {
            // An HLS, SmoothStreaming or progressive source is only opened and adds no track
            // groups, so it becomes ready with no video or audio tracks, where ExoPlayer would
            // read them from the media.
            open(uriOf(source)).close();
        } else {
            throw new IOException("Unsupported media source: " + source);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code " + code + " for " + uri);
            }
            return connection.getInputStream();
        }
        InputStream in = context == null ? null : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static void readManifest(InputStream in, Media media) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException e) {
                }

                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                @Override
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            document = builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Malformed manifest: " + e.getMessage(), e);
        } finally {
            in.close();
        }
        Element mpd = document.getDocumentElement();
        if (!"MPD".equals(name(mpd))) {
            throw new IOException("Malformed manifest: root element is " + name(mpd) + ", not MPD");
        }
        long durationMs = parseDuration(attribute(mpd, "mediaPresentationDuration"));
        if (durationMs > media.durationMs) {
            media.durationMs = durationMs;
        }
        List<Element> periods = children(mpd, "Period");
        if (periods.isEmpty()) {
            return;
        }
        // Only the first Period gives tracks; ExoPlayer plays every period of a multi-period
        // manifest.
        for (Element set : children(periods.get(0), "AdaptationSet")) {
            readAdaptationSet(set, media);
        }
    }

    /** One group per adaptation set, one format per representation. Sets of unknown type are skipped. */
    private static void readAdaptationSet(Element set, Media media) {
        List<Element> representations = children(set, "Representation");
        if (representations.isEmpty()) {
            return;
        }
        Element first = representations.get(0);
        String setMimeType = attribute(set, "mimeType");
        String setCodecs = attribute(set, "codecs");
        int type = trackType(attribute(set, "contentType"),
                setMimeType != null ? setMimeType : attribute(first, "mimeType"),
                setCodecs != null ? setCodecs : attribute(first, "codecs"));
        if (type == 0) {
            return;
        }
        if (!children(set, "ContentProtection").isEmpty()) {
            media.protectedContent = true;
        }
        String setLanguage = attribute(set, "lang");
        int setWidth = intAttribute(set, "width");
        int setHeight = intAttribute(set, "height");
        int setChannels = channels(set);
        Format[] formats = new Format[representations.size()];
        for (int index = 0; index < formats.length; index++) {
            Element representation = representations.get(index);
            String mimeType = attribute(representation, "mimeType");
            if (mimeType == null) {
                mimeType = setMimeType;
            }
            if (mimeType == null) {
                mimeType = type == 2 ? "video/mp4" : type == 1 ? "audio/mp4" : "application/mp4";
            }
            String language = attribute(representation, "lang");
            if (language == null) {
                language = setLanguage;
            }
            int bitrate = intAttribute(representation, "bandwidth");
            if (type == 2) {
                int width = intAttribute(representation, "width");
                int height = intAttribute(representation, "height");
                formats[index] = new Format(mimeType, language, bitrate, -1,
                        width > 0 ? width : setWidth, height > 0 ? height : setHeight);
            } else {
                int channels = type == 1 ? channels(representation) : -1;
                formats[index] = new Format(mimeType, language, bitrate,
                        channels > 0 ? channels : type == 1 ? setChannels : -1, -1, -1);
            }
        }
        TrackGroup group = new TrackGroup(formats);
        (type == 2 ? media.video : type == 1 ? media.audio : media.text).add(group);
        media.all.add(group);
    }

    /** 2 video, 1 audio, 3 text, 0 unknown. */
    private static int trackType(String contentType, String mimeType, String codecs) {
        if ("video".equals(contentType)) {
            return 2;
        } else if ("audio".equals(contentType)) {
            return 1;
        } else if ("text".equals(contentType)) {
            return 3;
        }
        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                return 2;
            } else if (mimeType.startsWith("audio/")) {
                return 1;
            } else if (mimeType.startsWith("text/") || mimeType.equals("application/ttml+xml")) {
                return 3;
            }
        }
        if (codecs != null && (codecs.startsWith("stpp") || codecs.startsWith("wvtt"))) {
            return 3;
        }
        return 0;
    }

    /**
     * The value of an AudioChannelConfiguration child: a decimal count, or a hexadecimal channel
     * mask (counted in bits) for the Dolby scheme. -1 if absent.
     */
    private static int channels(Element element) {
        for (Element configuration : children(element, "AudioChannelConfiguration")) {
            String value = attribute(configuration, "value");
            if (value == null) {
                continue;
            }
            String scheme = attribute(configuration, "schemeIdUri");
            try {
                if (scheme != null && scheme.contains("dolby")) {
                    return Integer.bitCount(Integer.parseInt(value, 16));
                }
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /** An ISO-8601 duration such as PT1H2M3.5S in ms, or -1. Years count 365 days, months 30. */
    private static long parseDuration(String value) {
        if (value == null) {
            return -1;
        }
        Matcher matcher = ISO_DURATION.matcher(value.trim());
        if (!matcher.matches()) {
            return -1;
        }
        double[] unitSeconds = {365 * 86400, 30 * 86400, 7 * 86400, 86400, 3600, 60, 1};
        double seconds = 0;
        boolean any = false;
        try {
            for (int index = 0; index < unitSeconds.length; index++) {
                String part = matcher.group(index + 1);
                if (part != null) {
                    seconds += Double.parseDouble(part) * unitSeconds[index];
                    any = true;
                }
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return any ? Math.round(seconds * 1000) : -1;
    }

    private static String name(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(name(child))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    /** The attribute's trimmed value, or null when absent or empty. */
    private static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static int intAttribute(Element element, String name) {
        String value = attribute(element, name);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
