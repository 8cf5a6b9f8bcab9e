package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.sonypicturesstore.model.Offer;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.sonypicturesstore.model.Subtitle;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementsRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.OrderRequest;
import com.belritro.sonypicturesstore.network.request.PlaybackAuthRequest;
import com.belritro.sonypicturesstore.network.request.PlaybackStartRequest;
import com.belritro.sonypicturesstore.analytics.DirectoryHelper;
import com.belritro.sonypicturesstore.analytics.LanguageManager;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * The activity is the click listener for the transport, settings and purchase buttons, the
 * response listener for the playback start and auth requests, and the player's event listener; the
 * order, pricing and entitlement requests get their own anonymous listeners.
 */
public class PlayerActivity extends Activity implements View.OnClickListener, ResponseListener, Player.EventListener {
    /**
     * Used only for the audio override in selectAudioTrack, so the override pins exactly one track
     * of the chosen group instead of adapting among several.
     */
    private static final TrackSelection.Factory trackSelectionFactory = new FixedTrackSelection.Factory();
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTimeBar progressBar;
    /**
     * Built in preparePlayer with an adaptive factory and a maximum video size, and read by
     * onTracksChanged and selectAudioTrack; it is null from releasePlayer until the next
     * preparePlayer.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Started by preparePlayer through startProgressThread; a new start interrupts the previous
     * thread, whose sleep then throws and ends it.
     */
    private Thread progressThread;
    /**
     * These audio and video figures are written both by the renderer debug listeners and by the
     * progress thread, and updateDebugInfo shows whichever write came last.
     */
    private int videoBitrate;
    private int audioBitrate;
    private String audioLanguage;
    private int audioChannels;

    /**
     * Holds "width x height" from onVideoSizeChanged, for example "1920x1080"; it stays null until
     * the first size report, and the debug line then prints "null".
     */
    private String videoResolution;
    /**
     * A new meter is made for each player; the media data source reports throughput to it and the
     * adaptive selection reads from it, while manifest loads use a factory without it, so they do
     * not count.
     */
    private DefaultBandwidthMeter bandwidthMeter;

    /**
     * Deserialized from the "PRODUCT" extra; it supplies the title, offers, preview and trailer
     * URLs, and after a purchase its asset is replaced with the fetched entitlements.
     */
    private Product product;

    private String title;
    private String year;
    /**
     * Movie manifest URL, set by applyEntitlementDetails, the entitlement callback or the playback
     * start response; onResume and onStart prepare a player only once it is non-null.
     */
    private String contentUrl = null;
    private String drmUrl = null;
    private String previewUrl = null;
    private String trailerUrl = null;
    private String otherUrl = null;
    /**
     * Offer name that submitPayment matches against the product's offers: "UHD" after a buy click,
     * "UHD Rental" after a rent click.
     */
    private String purchaseType;

    /**
     * Set by setupControlsForMode(0); openSubtitleSettings then hides the purchase panel while the
     * settings screen is open.
     */
    private boolean isPreview = false;
    /**
     * Set when popup 10 returns result 1; preparePlayer then seeks to resumePosition after
     * preparing, so the purchased movie starts where the preview was paused.
     */
    private boolean resumeAfterPurchase = false;
    /**
     * Set together with resumeAfterPurchase; while true, the first branch of onResume skips
     * preparePlayer, and preparePlayer clears it once a player is built.
     */
    private boolean pendingRestart = false;

    private String thumbnailUrl;
    private String widevineUrl = null;
    private String playreadyUrl = null;
    private String fairplayUrl = null;
    private String fairplayCertificate = null;
    private String dashManifest = null;
    private String fpsHlsManifest = null;
    private String aesHlsManifest = null;
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private ArrayList<Subtitle> forcedSubtitles = new ArrayList<>();

    /**
     * Comes from the "PLAYBACK_STATE" extra and becomes PLAYBACK_MOVIE after a purchase; it picks
     * the URL, the renderer setup, the control mode and whether subtitles are merged in.
     */
    private ProductDetail.PlaybackType currentPlaybackType;
    /**
     * True when a signed-in preview has at least one "UHD" offer; setupPreviewControls then ties
     * the purchase panel to the controller instead of hiding it.
     */
    private boolean showPurchaseInstructions;
    /**
     * Each offer loop in onCreate overwrites it, so it ends up holding isRental() of the last
     * offer in the product's list.
     */
    private boolean rentAvailable;

    /**
     * Buy figures come from the pricing order response when signed in; without a token only
     * buyPrice is set, from the offer itself.
     */
    private String buySubtotal;
    private String buyTax;
    private String buyPrice;

    /**
     * Rent figures follow the same rules as the buy figures, from the "UHD Rental" offers.
     */
    private String rentSubtotal;
    private String rentTax;
    private String rentPrice;

    /**
     * Snapshot of the player's parameters after preparePlayer; its speed becomes normalSpeed, the
     * starting value of both trick-play speeds.
     */
    PlaybackParameters playbackParameters;
    private float normalPitch;
    private float normalSpeed;
    /**
     * Seconds stepped per worker tick, doubled on each press from normalSpeed. With normalSpeed 1,
     * six presses show 2x, 4x, 8x, 16x, 32x and 64x and step 2, 4, 8, 16, 32 and 64 seconds a
     * tick; the seventh finds 64 above 32, resets and resumes play.
     */
    private float rewindSpeed;
    private float fastForwardSpeed;

    /**
     * Captured from player.getCurrentPosition() when buy or rent is clicked, before the
     * confirmation step.
     */
    private long resumePosition = 0;
    /**
     * True between onResume and onPause; showPopupForResult drops its request while this is false.
     */
    private boolean isResumed = false;

    private PurchaseStage purchaseStage = PurchaseStage.PURCHASE_INSTRUCTIONS;
    /**
     * Copied from the buy or rent figures on the matching click; updatePurchaseInstructions shows
     * all three and showPurchasePopup passes purchasePrice to popup 10.
     */
    private String purchaseSubtotal;
    private String purchaseTax;
    private String purchasePrice;

    /**
     * Set in onUserLeaveHint. onResume applies it and resets it to 0, so a resume without that
     * hint does not seek.
     */
    private long savedPosition = 0;
    /**
     * Polled by the rewind worker thread. Clearing it ends its loop within about one second.
     */
    private boolean isRewinding = false;
    /**
     * Polled by the fast-forward worker thread in the same way as isRewinding.
     */
    private boolean isFastForwarding = false;
    /**
     * The current trick-play worker of each direction. A press starts a new one, and an earlier
     * worker ends its loop on its next pass, so one worker per direction steps the position.
     */
    private Thread rewindWorker;
    private Thread fastForwardWorker;

    /**
     * Set by onUserLeaveHint; onResume clears it only when the player still exists and then skips
     * its second preparePlayer call.
     */
    private boolean userLeftApp = false;

    // LOCALIZATION TESTING
    private boolean automatedTest = false;
    /**
     * When false, the first completion task finishes the run; when true, the task cycles through
     * every LanguageManager language and three seek phases.
     */
    private boolean automatedFullTest = false;
    /**
     * Directory from the "AUTOMATED_FOLDER" extra where saveScreenshot writes its images.
     */
    private File automatedFolder = null;
    /**
     * Index of the next LanguageManager language to test in a full automated run. The run ends
     * once it reaches the size of the language list and the last language has played phase 3.
     */
    private int subtitleIndex = 0;

    // PHASES:
    // 1 - five minutes in
    // 2 - middle of movie
    // 3 - ten minutes before the end
    private int automatedPhase = -1;

    /**
     * Each completion task with a selected language L appends "L - Success, "; the final string is
     * returned in the "VIDEO_COMPLETE" extra.
     */
    private String completedResults = "";

    /**
     * Runs PlaybackCompletionTask; onPlayerError cancels and replaces it so a pending task cannot
     * fire, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Non-null while a task is waiting; the ready-state handler schedules only when this is null,
     * and the task clears it as its first step.
     */
    private PlaybackCompletionTask completionTask = null;

    /**
     * Position saved when the subtitle or audio settings screen opens; preparePlayer seeks to it
     * after preparing when it is positive.
     */
    private long seekPosition = 0;

    /**
     * Called for the playback start and auth requests, which use this activity as listener; it
     * opens popup 5.
     */
    @Override
    public void onNoConnection() {
        showPopupForResult(5);
    }

    /**
     * Registered in onResume and unregistered in onPause; only the Wi-Fi and Ethernet networks are
     * checked, and when neither is both available and connected, popup 5 opens.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check only guards against other
            // actions reaching this receiver.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                boolean isConnected =
                        (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()) ||
                        (ethernetInfo != null && ethernetInfo.isAvailable() && ethernetInfo.isConnected());

                if (!isConnected) {
                    showPopupForResult(5);
                }
            }
        }
    };

    /**
     * The id is both the popup's "EXTRA_REQUEST_CODE" and the request code, so onActivityResult
     * can dispatch on it; while paused the call does nothing, so popups requested by late network
     * callbacks are lost.
     */
    public void showPopupForResult(int id) {
        if(isResumed) {
            Intent popupActivityIntent = new Intent(this, PopupActivity.class);
            popupActivityIntent.putExtra("EXTRA_REQUEST_CODE", id);
            startActivityForResult(popupActivityIntent, id);
        }
    }

    /**
     * Unlike showPopupForResult, this does not check isResumed; it also passes the title, total
     * price and thumbnail URL for popup 10.
     */
    public void showPurchasePopup(int id, String title, String price, String thumbnailUrl) {
        Intent popupActivityIntent = new Intent(this, PopupActivity.class);
        popupActivityIntent.putExtra("EXTRA_REQUEST_CODE", id);
        popupActivityIntent.putExtra("EXTRA_CONTENT_TITLE", title);
        popupActivityIntent.putExtra("EXTRA_CONTENT_TOTAL_PRICE", price);
        popupActivityIntent.putExtra("EXTRA_CONTENT_THUMBAIL_URL", thumbnailUrl);
        startActivityForResult(popupActivityIntent, id);
    }

    /**
     * Any failure of the playback start or auth request opens error popup 7.
     */
    @Override
    public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
        showPopupForResult(7);
    }

    /**
     * Two-step chain: the start response supplies the DRM server and manifest URLs, then an auth
     * request carries its custom data, and only the auth success prepares the player.
     */
    @Override
    public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
        if (response instanceof PlaybackStartRequest.PlaybackStartResponse) {
            PlaybackStartRequest.PlaybackStartResponse startResponse = (PlaybackStartRequest.PlaybackStartResponse) response;
            drmUrl = startResponse.getDrmServerUrl();
            contentUrl = startResponse.getManifestUrl();
            PlaybackAuthRequest playbackAuthRequest = new PlaybackAuthRequest(this, startResponse.getDrmCustomData());
            playbackAuthRequest.setListener(this);
            NetworkManager.getInstance().enqueue(playbackAuthRequest);
        } else if (response instanceof PlaybackAuthRequest.PlaybackAuthResponse) {
            // preparePlayer returns at once when a player already exists, so this has effect only
            // while none is alive.
            preparePlayer(currentPlaybackType);
        }
    }

    @Override
    public void onError(ApiRequest request, Exception e) {
        showPopupForResult(7);
    }

    /**
     * In automated runs the caller gets RESULT_CANCELED with the error message in "VIDEO_ERROR";
     * other runs show popup 7 and stay open.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if(automatedTest) {
            DirectoryHelper.log("AutomatedPlayer", "PlaybackError");
            // Cancelling the timer stops a scheduled completion task from firing, and a cancelled
            // Timer cannot schedule again, so a new one replaces it.
            timer.cancel();
            timer = new Timer();
            if (currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
                Intent automatedIntent = new Intent();
                automatedIntent.putExtra("VIDEO_ERROR", error.getMessage());
                setResult(RESULT_CANCELED, automatedIntent);
                finish();
            } else {
                Intent automatedIntent = new Intent();
                automatedIntent.putExtra("VIDEO_ERROR", error.getMessage());
                setResult(RESULT_CANCELED, automatedIntent);
                finish();
            }
        } else {
            showPopupForResult(7);
        }
    }

    /**
     * Keeps the red, green and blue of a color and replaces its alpha; for example alpha 128 with
     * 0xFFFF0000 gives 0x80FF0000.
     */
    private int colorWithAlpha(int alpha, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // A stored color of 0 stays 0, fully transparent, whatever alpha is stored; opaque black
        // is 0xFF000000, not 0, so it still takes the alpha.
        if (color == 0) {
            return 0;
        } else {
            return Color.argb(alpha, red, green, blue);
        }
    }

    /**
     * Side-loads one WebVTT track from LanguageManager.findSubtitleUrl and merges it with the main
     * source, and as a side effect applies the stored caption style and size to the subtitle view.
     */
    private MergingMediaSource buildSubtitleSource(MediaSource mediaSource) {
        int fallbackCount = LanguageManager.getInstance().getFallbackLanguages().size();

        // The track's language is the selected language, else the first fallback (forced)
        // language, else null.
        Format format = Format.createTextSampleFormat(null, "text/vtt", -1, (LanguageManager.getInstance().getSelectedLanguage() != null ? LanguageManager.getInstance().getSelectedLanguage() : (fallbackCount > 0 ? LanguageManager.getInstance().getFallbackLanguages().get(0).getLanguage() : null)), null);
        // Subtitle loads use a factory without the bandwidth meter, so they do not affect adaptive
        // video selection.
        DefaultDataSourceFactory subtitleDataSourceFactory = new DefaultDataSourceFactory(this, null, new DefaultHttpDataSourceFactory(getUserAgent(), null));
        Uri subtitleUri = Uri.parse(LanguageManager.getInstance().findSubtitleUrl());
        // The last argument equals ExoPlayer's C.TIME_UNSET, so the subtitle sample's duration is
        // left unknown.
        SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource(subtitleUri, subtitleDataSourceFactory, format, -9223372036854775807L);

        // Merged sources play together, so the subtitle track appears as one more text track
        // beside the main source's tracks.
        MergingMediaSource mergingSource = new MergingMediaSource(mediaSource, subtitleSource);

        // Each of the three colors pairs a stored color with its own stored alpha through
        // colorWithAlpha.
        int textColor = colorWithAlpha(SecureStore.getIntPref(this, "SUBTITLES_TEXT_ALPHA"), SecureStore.getIntPref(this, "SUBTITLES_TEXT_COLOR"));
        int backgroundColor = colorWithAlpha(SecureStore.getIntPref(this, "SUBTITLES_BG_ALPHA"), SecureStore.getIntPref(this, "SUBTITLES_BG_COLOR"));
        int windowColor = colorWithAlpha(SecureStore.getIntPref(this, "SUBTITLES_BORDER_ALPHA"), SecureStore.getIntPref(this, "SUBTITLES_BORDER_COLOR"));

        // The stored value is used as an ordinal of EdgeStyle, so it must lie within that enum's
        // range; styles other than the four mapped ones become edge type 0.
        SubtitleActivity.EdgeStyle edgeStyle = SubtitleActivity.EdgeStyle.values()[SecureStore.getIntPref(this, "SUBTITLES_EDGE_STYLE")];
        // edge types: 0 none, 1 outline, 2 drop shadow, 3 raised, 4 depressed
        int subtitleEdgeType = edgeStyle == SubtitleActivity.EdgeStyle.Uniform ? 1 : edgeStyle == SubtitleActivity.EdgeStyle.Depressed ? 4 : edgeStyle == SubtitleActivity.EdgeStyle.Raised ? 3 : edgeStyle == SubtitleActivity.EdgeStyle.DropShadow ? 2 : 0;

        // The style combines the three alpha-adjusted colors, the mapped edge type with black
        // edges, and the stored font.
        final CaptionStyleCompat style = new CaptionStyleCompat(
                textColor,
                Color.TRANSPARENT,
                backgroundColor,
                windowColor,
                subtitleEdgeType,
                Color.BLACK,
                createSubtitleTypeface(SecureStore.getIntPref(this, "SUBTITLES_FONT"))
        );

        // The style is set on the view directly, so it takes effect whenever this method runs,
        // even before the merged source is prepared.
        playerView.getSubtitleView().setStyle(style);
        playerView.getSubtitleView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // A fixed size in sp from the stored preference replaces the library's default size.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, SecureStore.getFloatPref(this, "SUBTITLES_TEXT_SIZE"));

        return mergingSource;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; for example 3,725,000 ms gives
     * 01:02:05. Hours do not wrap, so 90,000,000 ms gives 25:00:00.
     */
    private String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Selects which text updatePurchaseInstructions puts in the buy instructions view.
     */
    public enum PurchaseStage {
        PURCHASE_INSTRUCTIONS,
        PURCHASE_CONFIRMATION
    }

    /**
     * The confirmation text reads purchaseSubtotal, purchaseTax and purchasePrice, which the
     * buy or rent click sets just before calling this.
     */
    private void updatePurchaseInstructions(PurchaseStage stage) {
        // The instructions view is looked up on every call, so this works from any control mode
        // that has the view in its layout.
        TextView instructions = (TextView) findViewById(R.id.buy_instructions);
        switch (stage) {
            case PURCHASE_INSTRUCTIONS:
                instructions.setText(getString(R.string.buy_content_instruction, title));
                break;
            case PURCHASE_CONFIRMATION:
                // The confirmation string is formatted with the title, subtotal, tax and total in
                // that order.
                instructions.setText(getString(R.string.purchase_confirmation_preview_text, title, purchaseSubtotal, purchaseTax, purchasePrice));
                break;
        }
    }

    /**
     * Builds the whole player only when none exists: a track selector capped at the display size,
     * a player that has DRM only for the movie, the controls for the mode, the debug listeners,
     * the progress thread and the media source. Callers must have set the URL for the type, and
     * drmUrl for the movie, before calling.
     */
    private void preparePlayer(ProductDetail.PlaybackType playbackType) {
        // Every rebuild path calls releasePlayer first, because with a live player this method
        // changes nothing.
        boolean needNewPlayer = player == null;

        if (needNewPlayer) {

            if (resumeAfterPurchase && player != null) {
                player.release();
            }

            // Made before buildMediaSource, which reads the field, so the new player's media loads
            // report to the new meter.
            bandwidthMeter = new DefaultBandwidthMeter();

            // The adaptive factory reads this meter, so video quality follows the measured
            // throughput within the size cap.
            AdaptiveTrackSelection.Factory adaptiveFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

            trackSelector = new DefaultTrackSelector(adaptiveFactory);

            Point size = new Point();
            // The display size is the default cap; for example a 1920x1080 display keeps the
            // selector from choosing any wider or taller video.
            getWindowManager().getDefaultDisplay().getSize(size);

            // On a device whose Util.MODEL starts with "BRAVIA" and which reports the qfhd panel
            // feature, the cap becomes 3840x2160 whatever size the display reports.
            if (Util.MODEL != null && Util.MODEL.startsWith("BRAVIA") && getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd")) {
                // UHD resolution
                size = new Point(3840, 2160);
            }

            // The selector ignores video tracks wider or taller than the cap.
            trackSelector.setParameters(trackSelector.getParameters().withMaxVideoSize(size.x, size.y));

            // Mode 0 sets up the preview purchase controls, mode 1 the plain playback controls for
            // the movie and the trailer, and mode 2 the trailer-style controls for other streams.
            switch (playbackType) {
                case PLAYBACK_MOVIE: {
                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
                    try {
                        // Only the movie gets a Widevine session manager;
                        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the
                        // device lacks the scheme.
                        drmSessionManager = buildDrmSessionManager();
                    } catch (UnsupportedDrmException ex) {
                        ex.printStackTrace();
                        // On that failure the method returns with player still null, so no
                        // progress thread starts and the view gets no player.
                        return;
                    }

                    // Renderer factory with the DRM session manager and extension renderers off
                    // (mode 0).
                    player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, drmSessionManager, 0), trackSelector);
                    player.addListener(this);
                    setupControlsForMode(1);
                    break;
                }
                case PLAYBACK_PREVIEW:
                    // Preview, trailer and other streams use the plain factory without a session
                    // manager, so their content must not need DRM.
                    player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                    player.addListener(this);
                    setupControlsForMode(0);
                    break;
                case PLAYBACK_TRAILER:
                    player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                    player.addListener(this);
                    setupControlsForMode(1);
                    break;
                case PLAYBACK_OTHER:
                    player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                    setupControlsForMode(2);
                    player.addListener(this);
                    break;
            }

            // The video debug listener records size and bitrate, and the reported height picks the
            // quality label.
            player.setVideoDebugListener(new VideoRendererEventListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Runs again on every size change, so an adaptive switch updates both the
                    // debug line and the quality label.
                    videoResolution = width + "x" + height;
                    updateQualityLabel(height);
                }

                @Override
                public void onVideoInputFormatChanged(Format format) {
                    videoBitrate = format.bitrate;
                }

                @Override
                public void onRenderedFirstFrame(Surface surface) {

                }

                @Override
                public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

                }

                @Override
                public void onVideoEnabled(DecoderCounters counters) {

                }

                @Override
                public void onVideoDisabled(DecoderCounters counters) {

                }

                @Override
                public void onDroppedFrames(int droppedFrames, long elapsedMs) {

                }
            });

            // The audio debug listener records bitrate, channel count and language whenever the
            // audio input format changes.
            player.setAudioDebugListener(new AudioRendererEventListener() {
                @Override
                public void onAudioInputFormatChanged(Format format) {
                    audioBitrate = format.bitrate;
                    audioChannels = format.channelCount;
                    audioLanguage = format.language;
                }

                @Override
                public void onAudioEnabled(DecoderCounters counters) {

                }

                @Override
                public void onAudioSessionId(int audioSessionId) {

                }

                @Override
                public void onAudioTrackUnderrun(int bufferSize, long bufferedMs, long elapsedMs) {

                }

                @Override
                public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

                }

                @Override
                public void onAudioDisabled(DecoderCounters counters) {

                }
            });

            // The progress thread is started before the view is bound, and it checks player for
            // null on every pass.
            startProgressThread();

            // Binding the view hands the player to the controller and subtitle view shown on
            // screen.
            playerView.setPlayer(player);

            // The "subs" view is hidden on every build.
            setSubtitleVisibility(false);

            // Set before prepare so playback starts as soon as enough data is buffered.
            player.setPlayWhenReady(true);
            // Reads bandwidthMeter and the URL for the type, so both must already be set.
            MediaSource mediaSource = buildMediaSource(playbackType);

            // An empty subtitle list switches LanguageManager off before isUsable is asked below.
            if (LanguageManager.getInstance().getLanguages().isEmpty()) {
                LanguageManager.getInstance().setEnabled(false);
            }

            // Only the movie is prepared with the merged subtitle source; other types play the
            // plain source.
            if (LanguageManager.getInstance().isUsable() && currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
                MergingMediaSource mergingSource = buildSubtitleSource(mediaSource);
                // prepare(source, true, false) resets the position to the start while keeping the
                // player state, which is why the seeks below come after it.
                player.prepare(mergingSource, true, false);
            } else {
                player.prepare(mediaSource, true, false);
            }

            // A position saved before a settings screen restores the playhead after a rebuild.
            if(seekPosition > 0) {
                player.seekTo(seekPosition);
            }

            // This seek runs after the seekPosition one, so after a purchase resumePosition is the
            // one that takes effect.
            if (resumeAfterPurchase) {
                player.seekTo(resumePosition);
            }

            // Cleared only after a player has been built, so the guard in onResume stays set until
            // a rebuild succeeds.
            pendingRestart = false;
        }
    }

    /**
     * Picks the URL for the playback type and builds a source by its inferred kind: ".mpd" gives
     * DASH (0), ".ism" SmoothStreaming (1), ".m3u8" HLS (2), and anything else progressive (3).
     */
    private MediaSource buildMediaSource(ProductDetail.PlaybackType playbackType) {
        Uri uri;
        int type;

        switch (playbackType) {
            case PLAYBACK_MOVIE:
                uri = Uri.parse(contentUrl);
                // inferContentType looks only at the URL's ending, so a manifest URL without the
                // usual extension falls into the progressive case.
                type = Util.inferContentType(contentUrl);
                break;
            case PLAYBACK_PREVIEW:
                uri = Uri.parse(previewUrl);
                type = Util.inferContentType(previewUrl);
                break;
            case PLAYBACK_TRAILER:
                uri = Uri.parse(trailerUrl);
                type = Util.inferContentType(trailerUrl);
                break;
            case PLAYBACK_OTHER:
                uri = Uri.parse(otherUrl);
                type = Util.inferContentType(otherUrl);
                break;
            // A type outside the four cases uses the movie URL.
            default:
                uri = Uri.parse(contentUrl);
                type = Util.inferContentType(contentUrl);
                break;
        }


        // Manifest loads have no bandwidth meter, so only media chunks feed the adaptive estimate.
        DefaultDataSourceFactory manifestDataSourceFactory = new DefaultDataSourceFactory(this, null, new DefaultHttpDataSourceFactory(getUserAgent(), null));
        // Media loads report to bandwidthMeter through both the wrapper and the HTTP factory.
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new DefaultHttpDataSourceFactory(getUserAgent(), bandwidthMeter));

        // Each streaming case gets its own chunk source factory over the metered data source.
        switch (type) {
            case 0: // DASH
                return new DashMediaSource(uri, manifestDataSourceFactory,
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), null, null);
            case 1: // SmoothStreaming
                return new SsMediaSource(uri, manifestDataSourceFactory,
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), null, null);
            case 2: // HLS
                // HLS loads its playlists and segments through the metered factory.
                return new HlsMediaSource(uri, mediaDataSourceFactory, null,
                        null);
            case 3: // progressive
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        null, null);
            // Any type code outside 0 to 3 throws.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Returns for example "433 Mbps 5180 MHz" on Lollipop and later, only "433 Mbps" below it, and
     * an empty string when the manager gives no connection info.
     */
    private String getWifiInfo() {
        String wifiInfo = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        if (info != null) {
            wifiInfo = info.getLinkSpeed() + " Mbps";
            // WifiInfo.getFrequency is available only from Lollipop, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wifiInfo = wifiInfo + " " + info.getFrequency() + " MHz";
            }
        }

        return wifiInfo;
    }

    /**
     * Starts a thread that every second copies the current formats into the debug fields and posts
     * updateDebugInfo to the UI thread; it runs until it is interrupted.
     */
    private void startProgressThread() {
        // Interrupting the previous thread ends it at its next sleep, so repeated builds do not
        // leave several pollers running.
        if(progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit condition of its own; only an interrupt during the sleep
                // ends it.
                while (true) {
                    if (player != null && player.getVideoFormat() != null) {
                        videoBitrate = player.getVideoFormat().bitrate;
                    }
                    if (player != null && player.getAudioFormat() != null) {
                        audioBitrate = player.getAudioFormat().bitrate;
                        audioChannels = player.getAudioFormat().channelCount;
                        audioLanguage = player.getAudioFormat().language;
                    }
                    // updateDebugInfo itself posts to the UI thread, so the text is always set
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDebugInfo();
                        }
                    });

                    try {
                        // The one-second sleep sets the refresh rate of the debug line.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // replaced by a newer progress thread
                        return;
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Dispatches every click this activity listens to by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Play clears both trick-play flags, so their workers stop at the next check, resets
            // speed and labels, and swaps the play icon for pause.
            case R.id.exo_play:
                if (player != null) {
                    isRewinding = false;
                    isFastForwarding = false;
                    ((TextView) findViewById(R.id.rewind_playback_multiplier)).setText("");
                    ((TextView) findViewById(R.id.fastforward_playback_multiplier)).setText("");
                    findViewById(R.id.fastforward_playback_container).setVisibility(View.GONE);
                    findViewById(R.id.rewind_playback_container).setVisibility(View.GONE);
                    player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                    rewindSpeed = normalSpeed;
                    fastForwardSpeed = normalSpeed;
                    findViewById(R.id.exo_pause).setVisibility(View.VISIBLE);
                    findViewById(R.id.exo_play).setVisibility(View.GONE);
                    // This toggles rather than sets, so after rewind or fast-forward set
                    // playWhenReady false, it resumes playback.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                break;
            // Pause mirrors play: it resets trick play, shows the play icon and toggles
            // playWhenReady off.
            case R.id.exo_pause:
                player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                ((TextView) findViewById(R.id.rewind_playback_multiplier)).setText("");
                ((TextView) findViewById(R.id.fastforward_playback_multiplier)).setText("");

                findViewById(R.id.fastforward_playback_container).setVisibility(View.GONE);
                findViewById(R.id.rewind_playback_container).setVisibility(View.GONE);

                isRewinding = false;
                isFastForwarding = false;
                rewindSpeed = normalSpeed;
                fastForwardSpeed = normalSpeed;
                findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
                findViewById(R.id.exo_pause).setVisibility(View.GONE);
                player.setPlayWhenReady(!player.getPlayWhenReady());
                break;
            // Rewind pauses playback, cancels any fast-forward and shows the rewind multiplier.
            case R.id.exo_rew:
                player.setPlayWhenReady(false);
                // Activating the pause view marks it as the current state while trick play runs.
                findViewById(R.id.exo_pause).setActivated(true);
                fastForwardSpeed = normalSpeed;
                isFastForwarding = false;
                ((TextView) findViewById(R.id.fastforward_playback_multiplier)).setText("");
                findViewById(R.id.fastforward_playback_container).setVisibility(View.GONE);
                findViewById(R.id.rewind_playback_container).setVisibility(View.VISIBLE);

                System.out.println(player.getCurrentPosition());
                // At position 0 or earlier there is nothing to rewind, so speed and label reset
                // and playback resumes.
                if (player.getCurrentPosition() <= 0) {
                    rewindSpeed = normalSpeed;
                    isRewinding = false;
                    ((TextView) findViewById(R.id.rewind_playback_multiplier)).setText("");
                    player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                    player.setPlayWhenReady(true);
                    break;
                }

                // The speed doubles on each press while it is at most 32; the label shows the
                // doubled value, matching the step the worker will use.
                if (rewindSpeed <= 32) {
                    TextView rewindSpeedText = (TextView) findViewById(R.id.rewind_playback_multiplier);
                    rewindSpeedText.setVisibility(View.VISIBLE);
                    // Math.round of the doubled speed; with normalSpeed 1 the first press shows
                    // "2x".
                    rewindSpeedText.setText(Math.round(rewindSpeed * 2) + "x");
                    isRewinding = true;
                    // The worker seeks from the UI thread once a second until isRewinding is
                    // cleared. A press while it is running replaces it, so only one worker seeks.
                    rewindWorker = new Thread(new Runnable() {
                        // The worker only posts seeks to the UI thread and sleeps, so all player
                        // calls happen on the UI thread.
                        public void run() {

                            // The identity check lets a newer press take over: an older worker
                            // sees rewindWorker point at a different thread and leaves its loop.
                            while (isRewinding && Thread.currentThread() == rewindWorker) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(player != null) {
                                            // The step is read from the field at each tick, so it
                                            // follows later doublings; a speed of 8 moves the
                                            // playhead back 8,000 ms every second.
                                            player.seekTo((long) (player.getCurrentPosition() - rewindSpeed * 1000));
                                            player.setPlayWhenReady(false);
                                        }
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    rewindWorker.start();
                    // Doubled after the worker starts, but its first posted seek runs after this
                    // click handler returns, so it already steps the doubled amount.
                    rewindSpeed = rewindSpeed * 2;
                } else {
                    // Past 32 a press leaves trick play: the speed resets, the flag clears so the
                    // worker ends, and playback resumes.
                    rewindSpeed = normalSpeed;
                    isRewinding = false;
                    ((TextView) findViewById(R.id.rewind_playback_multiplier)).setText("");
                    player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                    player.setPlayWhenReady(true);
                }
                break;
            // Fast-forward mirrors rewind with the opposite sign and cancels any running rewind;
            // it has no check for the end of the content.
            case R.id.exo_ffwd:
                player.setPlayWhenReady(false);
                findViewById(R.id.exo_pause).setActivated(true);
                rewindSpeed = normalSpeed;
                isRewinding = false;
                ((TextView) findViewById(R.id.rewind_playback_multiplier)).setText("");
                findViewById(R.id.rewind_playback_container).setVisibility(View.GONE);
                findViewById(R.id.fastforward_playback_container).setVisibility(View.VISIBLE);

                // Same doubling rule as rewind: presses show 2x up to 64x, and the next press
                // resumes normal play.
                if (fastForwardSpeed <= 32) {
                    TextView fastForwardSpeedText = (TextView) findViewById(R.id.fastforward_playback_multiplier);
                    fastForwardSpeedText.setVisibility(View.VISIBLE);
                    fastForwardSpeedText.setText(Math.round(fastForwardSpeed * 2) + "x");
                    isFastForwarding = true;
                    fastForwardWorker = new Thread(new Runnable() {
                        public void run() {
                            // A newer fast-forward press replaces this worker in the same way as
                            // for rewind.
                            while (isFastForwarding && Thread.currentThread() == fastForwardWorker) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(player != null) {
                                            // Moves the playhead forward by fastForwardSpeed
                                            // seconds per tick and keeps the player paused between
                                            // steps.
                                            player.seekTo((long) (player.getCurrentPosition() + fastForwardSpeed * 1000));
                                            player.setPlayWhenReady(false);
                                        }
                                    }
                                });
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    fastForwardWorker.start();
                    // The worker reads this doubled value on its first tick.
                    fastForwardSpeed = fastForwardSpeed * 2;
                } else {
                    // Leaving fast-forward resets the speed and flag and resumes normal play.
                    fastForwardSpeed = normalSpeed;
                    isFastForwarding = false;
                    ((TextView) findViewById(R.id.fastforward_playback_multiplier)).setText("");
                    player.setPlaybackParameters(PlaybackParameters.DEFAULT);
                    player.setPlayWhenReady(true);
                }
                break;
            case R.id.subtitle_options:
                openSubtitleSettings();
                break;
            case R.id.audio_options:
                openAudioSettings();
                break;
            // Without a stored access token, popup 2 opens, and its result 1 closes the player
            // with result 2.
            case R.id.buy_button:
                // The token is read fresh on each click, so signing in elsewhere takes effect at
                // the next press.
                if (SecureStore.loadAccessToken(this).length() == 0) {
                    showPopupForResult(2);
                } else {
                    player.setPlayWhenReady(false);
                    purchaseType = "UHD";
                    // The position is captured before the confirmation step, so a confirmed
                    // purchase resumes the movie from this point.
                    resumePosition = player.getCurrentPosition();
                    purchaseSubtotal = buySubtotal;
                    purchaseTax = buyTax;
                    purchasePrice = buyPrice;
                    updatePurchaseInstructions(PurchaseStage.PURCHASE_CONFIRMATION);
                    findViewById(R.id.buy_button).setVisibility(View.GONE);
                    findViewById(R.id.rent_button).setVisibility(View.GONE);
                    findViewById(R.id.confirm_button).setVisibility(View.VISIBLE);
                    // Focus moves to confirm so a remote control lands on it without extra
                    // navigation.
                    findViewById(R.id.confirm_button).requestFocus();
                    findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
                }
                break;
            // Mirrors buy with the rental offer name and rent figures; this branch leaves
            // playWhenReady as it is.
            case R.id.rent_button:
                if (SecureStore.loadAccessToken(this).length() == 0) {
                    showPopupForResult(2);
                } else {
                    purchaseType = "UHD Rental";
                    purchaseSubtotal = rentSubtotal;
                    purchaseTax = rentTax;
                    purchasePrice = rentPrice;
                    resumePosition = player.getCurrentPosition();
                    updatePurchaseInstructions(PurchaseStage.PURCHASE_CONFIRMATION);
                    findViewById(R.id.buy_button).setVisibility(View.GONE);
                    findViewById(R.id.rent_button).setVisibility(View.GONE);
                    findViewById(R.id.confirm_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.confirm_button).requestFocus();
                    findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
                }
                break;
            // Confirm sends the order for the offers named by purchaseType.
            case R.id.confirm_button:
                submitPayment();
                break;
            // Cancel restores the buy and rent buttons and the instruction text, then resumes
            // playback.
            case R.id.cancel_button:
                updatePurchaseInstructions(PurchaseStage.PURCHASE_INSTRUCTIONS);
                findViewById(R.id.confirm_button).setVisibility(View.GONE);
                findViewById(R.id.cancel_button).setVisibility(View.GONE);
                findViewById(R.id.buy_button).setVisibility(View.VISIBLE);
                if (rentAvailable) {
                    findViewById(R.id.rent_button).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rent_button).setVisibility(View.GONE);
                }
                // Playback resumes whether or not the preceding click paused it.
                player.setPlayWhenReady(true);
                break;
        }
    }

    /**
     * Pauses, saves the position and opens the subtitle screen; request code 1 then rebuilds the
     * source with the new settings.
     */
    public void openSubtitleSettings() {
        player.setPlayWhenReady(false);
        // preparePlayer seeks to this saved position when the player has to be rebuilt after the
        // screen closes.
        seekPosition = player.getCurrentPosition();
        if(isPreview) {
            findViewById(R.id.purchase_instructions).setVisibility(View.INVISIBLE);
        }
        startActivityForResult(new Intent(this, SubtitleActivity.class), 1);
    }

    /**
     * Request code 3 reapplies the audio selection through selectAudioTrack.
     */
    public void openAudioSettings() {
        // Same pause and save as the subtitle screen, so a rebuild during the audio screen resumes
        // at this point.
        player.setPlayWhenReady(false);
        seekPosition = player.getCurrentPosition();
        startActivityForResult(new Intent(this, LanguageActivity.class), 3);
    }

    /**
     * Places an order for every offer whose name equals purchaseType, for example each "UHD
     * Rental" offer after a rent click.
     */
    private void submitPayment() {
        JSONArray offerIds = new JSONArray();
        // Matching is by exact name, so an empty purchaseType or a name with no offer sends an
        // empty id array.
        for (Offer offer: product.getDetail().getOffers()) {
            if(offer.getName().equals(purchaseType)) {
                offerIds.put(offer.getOfferId());
            }
        }
        // The pricing requests in onCreate build the same request with false; this one passes
        // true.
        final OrderRequest purchaseRequest = new OrderRequest(this, true, "braintree", offerIds);

        // Connection loss opens popup 5; failures and errors open popup 11, whose result 2 calls
        // this method again.
        purchaseRequest.setListener(new ResponseListener() {
            @Override
            public void onNoConnection() {
                showPopupForResult(5);
            }

            @Override
            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                showPopupForResult(11);
            }

            @Override
            public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
                // The callback may run off the UI thread, so the view changes are posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.buy_button).setVisibility(View.GONE);
                        findViewById(R.id.rent_button).setVisibility(View.GONE);
                        findViewById(R.id.confirm_button).setVisibility(View.GONE);
                        findViewById(R.id.cancel_button).setVisibility(View.GONE);
                        findViewById(R.id.buy_instructions).setVisibility(View.GONE);
                        findViewById(R.id.purchase_instructions_timer).setVisibility(View.INVISIBLE);
                    }
                });
                // Entitlements are loaded only after the order succeeds, to pick up the purchased
                // movie's playback URLs.
                loadEntitlementDetails();
            }

            @Override
            public void onError(ApiRequest request, Exception e) {
                showPopupForResult(11);
            }
        });

        // The request is queued; its outcome arrives through the listener above.
        NetworkManager.getInstance().enqueue(purchaseRequest);
    }

    /**
     * The threshold of 23 on Util.SDK_INT splits the lifecycle. At or below it the player is released in
     * onPause and rebuilt here. Above it, onStart and onStop do that work.
     */
    @Override
    public void onResume() {
        // onActivityResult runs before this method when a popup returns, so flags it sets, such as
        // pendingRestart, are already in place here.
        super.onResume();

        // On SDK 23 and below, onPause released the player, so it is rebuilt here once the movie
        // URL is known and no purchase restart is pending.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            if (contentUrl != null && !pendingRestart) {
                preparePlayer(currentPlaybackType);
            }
        }
        // Returning after onUserLeaveHint with a live player keeps that player; otherwise
        // preparePlayer runs again and changes nothing if a player exists.
        if (userLeftApp && player != null) {
            userLeftApp = false;
        } else {
            preparePlayer(currentPlaybackType);
        }
        // A position saved by onUserLeaveHint is restored, and playback always resumes when a
        // player exists.
        if (player != null) {
            if (savedPosition > 0) player.seekTo(savedPosition);
            player.setPlayWhenReady(true);
        }
        // Cleared so the next resume without a leave hint does not seek.
        savedPosition = 0;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on every resume, matching the unregister in onPause.
        registerReceiver(connectivityReceiver, intentFilter);
        isResumed = true;
    }

    /**
     * On SDK 23 and below the player is released here, and the receiver is unregistered for every
     * version.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Releasing here matches the rebuild in onResume for the same versions.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        // Unregistering here keeps registrations paired with onResume.
        unregisterReceiver(connectivityReceiver);
        isResumed = false;
    }

    /**
     * Above SDK 23, the player is built when the activity becomes visible, once the movie URL is
     * known.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > Build.VERSION_CODES.M && contentUrl != null) {
            preparePlayer(currentPlaybackType);
        }
    }

    /**
     * Above SDK 23, the player is released only when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * trackSelector is nulled together with player. Code that runs after a release must not use
     * it, which is why request code 3 checks both.
     */
    private void releasePlayer() {
        // Only a live player is released; the selector is nulled with it so later code does not
        // use a selector from the old player.
        if (player != null) {
            player.release();

            player = null;
            // onTracksChanged and selectAudioTrack read trackSelector, so they must not run
            // between this and the next preparePlayer.
            trackSelector = null;
        }
    }

    /**
     * Builds a Widevine session manager whose license requests go to drmUrl over HTTP, so drmUrl
     * must be set before the movie is prepared.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager() throws UnsupportedDrmException {
        // License requests use the same user agent as the manifest and media loads.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmUrl, new DefaultHttpDataSourceFactory(getUserAgent(), null));

        String[] customData = null;

        if (customData != null) {
            for (int i = 0; i < customData.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(customData[i], customData[i + 1]);
            }
        }

        // The remaining arguments are null, so no optional key request parameters, event handler
        // or listener are attached.
        return new DefaultDrmSessionManager<>(
                C.WIDEVINE_UUID,
                FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), drmCallback, null,
                null, null);
    }

    /**
     * All HTTP factories here use this agent, built from the app's version and the "ExoPlayer"
     * name.
     */
    private String getUserAgent() {
        return Util.getUserAgent(this, "ExoPlayer");
    }

    /**
     * Finds the audio renderer, builds the audio language codes once from the handled audio
     * tracks, fixes the default language if it is missing, applies the audio selection and shows
     * the audio button when codes exist.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        int audioIndex = 0;
        // Renderer type 1 is audio; the loop keeps the last renderer of that type that has track
        // groups.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
            if (rendererTrackGroups.length != 0) {
                int trackType = player.getRendererType(i);

                switch (trackType) {
                    case 1: // audio
                        audioIndex = i;
                        break;
                }
            }
        }

        // Codes are built only while they are null or empty; onCreate and the post-purchase
        // restart reset them to null, so each content load builds them once.
        if (LanguageManager.getInstance().getCodes() == null || LanguageManager.getInstance().getCodes().size() == 0) {
            ArrayList<String> codes = new ArrayList<>();

            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    // Only tracks whose container MIME type contains "audio", for example
                    // "audio/mp4", are considered.
                    if (trackGroup.getFormat(j).containerMimeType != null && trackGroup.getFormat(j).containerMimeType.contains("audio")) {
                        // A second track of a language gets the suffix "2": two "en" tracks give
                        // "EN" and "EN2".
                        boolean duplicate = false;

                        for (String code: codes) {
                            if(code.equalsIgnoreCase(trackGroup.getFormat(j).language)) {
                                duplicate = true;
                            }
                        }
                        // The support is looked up by the group's own index among the audio
                        // renderer's groups. A group it lacks is printed and that track is skipped.
                        try {
                            int support = mappedTrackInfo.getTrackFormatSupport(audioIndex, mappedTrackInfo.getTrackGroups(audioIndex).indexOf(trackGroup), j);
                            // 4 is the renderer's format-handled level, so tracks the device
                            // cannot decode add no code.
                            if (support == 4) {
                                // Tracks without a language tag add no code.
                                if(trackGroup.getFormat(j).language != null) {
                                    String lang = trackGroup.getFormat(j).language;
                                    // The comparison is case-insensitive against the stored codes,
                                    // so a third "en" track matches "EN" and adds another "EN2".
                                    codes.add(lang.toUpperCase() + (duplicate ? "2" : ""));
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The list is stored even when empty, so the check above runs again on the next track
            // change.
            LanguageManager.getInstance().setCodes(codes);

            // When the default language is not among the codes, the first code replaces it; for
            // example default "DE" with codes ["EN", "FR"] becomes "EN".
            if (codes.size() > 0) {
                boolean exists = false;
                for (int i = 0; i < codes.size(); i++) {
                    if (codes.get(i).equalsIgnoreCase(LanguageManager.getInstance().getDefaultLanguage())) {
                        exists = true;
                    }
                }
                if (!exists) {
                    LanguageManager.getInstance().setDefaultLanguage(codes.get(0));
                }
            }

            // The default language is applied as soon as the codes exist.
            selectAudioTrack();
        }

        // The audio button appears once codes exist and is not hidden again here.
        if (LanguageManager.getInstance().getCodes() != null && LanguageManager.getInstance().getCodes().size() > 0) {
            findViewById(R.id.audio_options).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callable from any thread, since the visibility change is posted to the UI thread; a layout
     * without the spinner view makes it do nothing.
     */
    public void setLoadingSpinner(final boolean visible) {
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);
        // The runnable captures the final argument, so a later call with the opposite value is
        // applied after this one.
        if (spinner != null) runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        spinner.setVisibility(View.VISIBLE);
                    } else {
                        spinner.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Wires the transport and purchase buttons for preview mode and sets the instruction text to
     * the plain instructions stage.
     */
    private void setupPreviewControls() {
        findViewById(R.id.exo_rew).setOnClickListener(this);
        findViewById(R.id.exo_ffwd).setOnClickListener(this);
        findViewById(R.id.exo_pause).setOnClickListener(this);
        findViewById(R.id.exo_play).setOnClickListener(this);
        TextView instructions = (TextView) findViewById(R.id.buy_instructions);
        String instructionText = instructions.getText().toString();
        String textBeforeTitle = instructionText.substring(0, 21);
        String textAfterTitle = instructionText.substring(21, instructionText.length());
        instructions.setText(textBeforeTitle + " " + title + " " + textAfterTitle);
        // This sets the full instruction text for the first stage from the title.
        updatePurchaseInstructions(PurchaseStage.PURCHASE_INSTRUCTIONS);
        findViewById(R.id.buy_button).setOnClickListener(this);
        findViewById(R.id.rent_button).setOnClickListener(this);
        findViewById(R.id.confirm_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        final View purchaseInstructions = findViewById(R.id.purchase_instructions);

        // With a purchasable offer, the purchase panel follows the controller; otherwise it stays
        // hidden.
        if (showPurchaseInstructions) {
            playerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    // Each change of the controller's visibility flips the panel from its current
                    // state, whatever the new controller visibility is.
                    purchaseInstructions.setVisibility(purchaseInstructions.isShown() ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            purchaseInstructions.setVisibility(View.GONE);
        }
    }

    /**
     * Movie mode hides every purchase control; the timer view is INVISIBLE, so it keeps its layout
     * space.
     */
    private void setupPlaybackControls() {
        findViewById(R.id.purchase_instructions).setVisibility(View.GONE);
        findViewById(R.id.exo_rew).setOnClickListener(this);
        findViewById(R.id.exo_ffwd).setOnClickListener(this);
        findViewById(R.id.exo_play).setOnClickListener(this);
        findViewById(R.id.exo_pause).setOnClickListener(this);
        findViewById(R.id.buy_button).setVisibility(View.GONE);
        findViewById(R.id.rent_button).setVisibility(View.GONE);
        // INVISIBLE rather than GONE here, unlike trailer mode, which removes the timer view from
        // the layout.
        findViewById(R.id.purchase_instructions_timer).setVisibility(View.INVISIBLE);
    }

    /**
     * Trailer and other modes hide the purchase panel and timer entirely and wire only the
     * transport buttons.
     */
    private void setupTrailerControls() {
        findViewById(R.id.purchase_instructions).setVisibility(View.GONE);
        findViewById(R.id.purchase_instructions_timer).setVisibility(View.GONE);
        findViewById(R.id.exo_rew).setOnClickListener(this);
        findViewById(R.id.exo_ffwd).setOnClickListener(this);
        findViewById(R.id.exo_play).setOnClickListener(this);
        findViewById(R.id.exo_pause).setOnClickListener(this);
    }

    /**
     * Maps the mode number chosen in preparePlayer to a control setup.
     */
    private void setupControlsForMode(int mode) {
        switch (mode) {
            case 0:
                setupPreviewControls();
                // Read by openSubtitleSettings to hide the purchase panel.
                isPreview = true;
                break;
            case 1:
                setupPlaybackControls();
                break;
            case 2:
                setupTrailerControls();
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    /**
     * Runs after a successful order. The details are applied on the UI thread, and popup 10 opens
     * with thumbnailUrl as the thumbnail. Every failure path raises popup 5.
     */
    private void loadEntitlementDetails() {
        // The spinner is cleared on every outcome before a popup opens.
        setLoadingSpinner(true);
        // Entitlements come from the product's details URL.
        EntitlementsRequest entitlementsRequest = new EntitlementsRequest(this, product.getDetailsUrl());
        entitlementsRequest.setListener(new ResponseListener() {
            @Override
            public void onNoConnection() {
                setLoadingSpinner(false);
                showPopupForResult(5);
            }

            @Override
            public void onError(ApiRequest request, Exception e) {
                setLoadingSpinner(false);
                showPopupForResult(5);
            }

            @Override
            public void onSuccess(ApiRequest request, final ApiRequest.ApiResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The product's asset is replaced first, so later calls to
                        // applyEntitlementDetails read the purchased playback data.
                        product.setAsset(((EntitlementsRequest.EntitlementsResponse) response).getEntitlements());
                        setLoadingSpinner(false);
                        // Popup 10 starts after this runnable returns, so the fields below are set
                        // before it shows; its result 1 fetches the entitlements again and
                        // restarts as the movie.
                        showPurchasePopup(10, title, purchasePrice, thumbnailUrl);
                        // The same fields as in applyEntitlementDetails are copied, but no player
                        // is prepared here.
                        contentUrl = product.getAsset().getPlayback().getDashManifestUrl();
                        drmUrl = product.getAsset().getPlayback().getWidevineUrl();
                        widevineUrl = product.getAsset().getPlayback().getWidevineUrl();
                        playreadyUrl = product.getAsset().getPlayback().getPlayreadyUrl();
                        fairplayUrl = product.getAsset().getPlayback().getFairplayUrl();
                        fairplayCertificate = product.getAsset().getPlayback().getFairplayCertificate();
                        dashManifest = product.getAsset().getPlayback().getDashManifestUrl();
                        fpsHlsManifest = product.getAsset().getPlayback().getFpsHlsManifestUrl();
                        aesHlsManifest = product.getAsset().getPlayback().getAesHlsManifestUrl();
                        subtitles = product.getAsset().getPlayback().getSubtitles();
                        forcedSubtitles = product.getAsset().getPlayback().getForcedSubtitles();

                        // LanguageManager gets the purchased movie's subtitle lists for the coming
                        // rebuild.
                        LanguageManager.getInstance().setLanguages(subtitles);
                        LanguageManager.getInstance().setFallbackLanguages(forcedSubtitles);

                        // Normal speed is taken from the current player, when one exists, so trick
                        // play starts from it.
                        if (player != null) {
                            playbackParameters = player.getPlaybackParameters();
                            normalPitch = playbackParameters.pitch;
                            normalSpeed = playbackParameters.speed;
                        }

                        // Both trick-play speeds restart from normal after a purchase.
                        rewindSpeed = normalSpeed;
                        fastForwardSpeed = normalSpeed;

                        // The next preparePlayer uses the movie URL, DRM and playback controls.
                        currentPlaybackType = ProductDetail.PlaybackType.PLAYBACK_MOVIE;
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                // Every failure clears the spinner and opens popup 5.
                setLoadingSpinner(false);
                showPopupForResult(5);
            }
        });

        NetworkManager.getInstance().enqueue(entitlementsRequest);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The indicator is shown while the player is loading media and hidden otherwise.
        findViewById(R.id.loading_indicator).setVisibility(isLoading ? View.VISIBLE : View.GONE);


    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    /**
     * Runs on the Timer's thread 5 seconds after a ready state in automated runs: it records a
     * result and screenshot, then either finishes the activity or switches to the next phase or
     * language and rebuilds the player on the UI thread.
     */
    private class PlaybackCompletionTask extends TimerTask {

        @Override
        public void run() {
            // Cleared first so the next ready state can schedule a new task.
            completionTask = null;
            // Non-movie automated runs skip the language cycle and finish with RESULT_OK.
            if (currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
                if (LanguageManager.getInstance().getSelectedLanguage() != null) {
                    // A result and screenshot are recorded only when a language is selected; the
                    // first task of a run, before any switch, may have none.
                    completedResults += LanguageManager.getInstance().getSelectedLanguage() + " - " + (("Success") + ", ");
                    saveScreenshot();
                }
                // With no player the task ends without finishing or switching.
                if(player != null) {
                    // A run that is not a full test finishes after the first task. A full test
                    // finishes once every language has played its three phases.
                    if (!automatedFullTest || (subtitleIndex >= LanguageManager.getInstance().getLanguages().size()
                            && (automatedPhase == -1 || automatedPhase >= 3))) {

                        DirectoryHelper.log("AutomatedPlayer", "Movie Finished");
                        Intent automatedIntent = new Intent();
                        automatedIntent.putExtra("VIDEO_COMPLETE", completedResults);
                        setResult(RESULT_OK, automatedIntent);
                        finish();
                    } else {
                        // A phase of -1 or 3 or more starts the next language; for two languages a
                        // full run takes 1 + 3 x 2 = 7 tasks: the first switches to language 0,
                        // and each language plays phases 1, 2 and 3.
                        if(automatedPhase == -1 || automatedPhase >= 3) {
                            DirectoryHelper.log("AutomatedPlayer", "Next Subtitle");

                            // Set to 0 and then raised to 1 below, so each language starts at
                            // phase 1.
                            automatedPhase = 0;
                            LanguageManager.getInstance().setEnabled(true);
                            // A stored text alpha of 255 makes subtitle text opaque for the
                            // screenshots.
                            SecureStore.putInt(PlayerActivity.this, "SUBTITLES_TEXT_ALPHA", 255);
                            // subtitleIndex must be below the language count here, which the
                            // finish check above ensures.
                            LanguageManager.getInstance().setSelectedLanguage(LanguageManager.getInstance().getLanguages().get(subtitleIndex).getLanguage());
                            subtitleIndex++;
                        }
                        // The phase picks the seek target at the next ready state: 1 five minutes
                        // in, 2 the middle, 3 ten minutes before the end.
                        automatedPhase++;

                        // The rebuild is posted because the player is driven from the UI thread,
                        // not the Timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Releasing first lets preparePlayer build a new player with the
                                // newly selected subtitle language.
                                releasePlayer();
                                preparePlayer(currentPlaybackType);
                                // A freshly merged source is then prepared with resetPosition
                                // false, so the position the player has is kept.
                                MediaSource mediaSource = buildMediaSource(currentPlaybackType);
                                MergingMediaSource mergingSource = buildSubtitleSource(mediaSource);
                                player.prepare(mergingSource, false, false);
                            }
                        });
                    }

                }
            } else {
                // No extra is set here, only RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }

        /**
         * Saves the view's drawing cache as a JPEG at quality 100 in automatedFolder; any failure
         * is printed and the task goes on.
         */
        private void saveScreenshot() {
            try {
                // The cache is enabled only for the copy, and createBitmap copies it before it is
                // disabled again.
                playerView.setDrawingCacheEnabled(true);
                Bitmap bmp = Bitmap.createBitmap(playerView.getDrawingCache());
                playerView.setDrawingCacheEnabled(false);
                String languageCode = "_" + LanguageManager.getInstance().getSelectedLanguage();
                // Name is the title without spaces, the language and the phase plus one; it runs
                // before the phase is raised, so for title "My Movie", language L and phase 1 it
                // writes "MyMovie_L_2.jpeg".
                String fileName = title.replace(" ", "") + languageCode + "_" + (automatedPhase + 1) + ".jpeg";
                File imageFile = new File(automatedFolder, fileName);
                // A missing or null folder makes this throw, and the catch below swallows it.
                FileOutputStream fout = new FileOutputStream(imageFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overrides the audio renderer's selection with one track whose language matches the default
     * language code, if one is found; without a match the current selection stays.
     */
    private void selectAudioTrack() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        int textIndex = 0;
        int audioIndex = 0;

        // The audio renderer is found the same way as in onTracksChanged: the last renderer of
        // type 1 with track groups.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
            if (rendererTrackGroups.length != 0) {
                int trackType = player.getRendererType(i);
                switch (trackType) {
                    case 1:
                        audioIndex = i;
                        break;
                    case 2:
                        textIndex = i;
                        break;
                }
            }
        }

        for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(textIndex).length; groupIndex++) {
            TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(textIndex).get(groupIndex);
            for (int j = 0; j < trackGroup.length; j++) {
                int support = mappedTrackInfo.getTrackFormatSupport(textIndex, groupIndex, j);
                if (support == 4) {
                }
            }
        }

        // a default language ending in "2" selects the second track of that language
        boolean counted = false;
        // With default "EN2" and two handled "en" tracks, the first match only sets counted and
        // the second is selected; with default "EN" the first handled match is selected.
        for (int groupIndex = 0; groupIndex < mappedTrackInfo.getTrackGroups(audioIndex).length; groupIndex++) {
            TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(audioIndex).get(groupIndex);
            for (int j = 0; j < trackGroup.length; j++) {
                // Matching uses containment of the upper-cased track language in the default code,
                // so "en" matches both "EN" and "EN2"; the default language must be non-null.
                if(trackGroup.getFormat(j).containerMimeType != null && trackGroup.getFormat(j).containerMimeType.contains("audio") && trackGroup.getFormat(j).language != null
                        && LanguageManager.getInstance().getDefaultLanguage().contains(trackGroup.getFormat(j).language.toUpperCase())) {
                    // Without a "2" suffix, the first matching track already counts.
                    if (!LanguageManager.getInstance().getDefaultLanguage().contains("2")) {
                        counted = true;
                    }
                    // Format support 4 means the device handles the track; unhandled matches are
                    // passed over, and the loop goes on to later tracks.
                    if (counted && mappedTrackInfo.getTrackFormatSupport(audioIndex, groupIndex, j) == 4) {
                        MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(trackSelectionFactory, groupIndex, j);
                        trackSelector.setSelectionOverride(audioIndex, mappedTrackInfo.getTrackGroups(audioIndex), override);
                        return;
                    }
                    // With a "2" suffix, the first match is skipped and only marks later matches
                    // as countable.
                    if (LanguageManager.getInstance().getDefaultLanguage().contains("2") && !counted) {
                        counted = true;
                    }
                }
            }
        }
    }

    /**
     * Toggles the "subs" view; preparePlayer hides it on every build.
     */
    private void setSubtitleVisibility(boolean visible) {
        if(visible) {
            findViewById(R.id.subs).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.subs).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line such as "00:12:05 |  bitrate: 5000000 resolution: 1920x1080 |  bitrate:
     * 128000 channels: 2 language: en |  bandwidth: 433 Mbps 5180 MHz"; unknown bitrates show as
     * -1.
     */
    private void updateDebugInfo() {
        // Posted so it can be called from the progress thread; a released player leaves the last
        // text in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    String debugText = "";
                    debugText += formatDuration(player.getCurrentPosition());
                    debugText += " | ";
                    debugText += " bitrate: " + videoBitrate;
                    debugText += " resolution: " + videoResolution;
                    debugText += " | ";
                    debugText += " bitrate: " + audioBitrate;
                    debugText += " channels: " + audioChannels;
                    debugText += " language: " + audioLanguage;
                    debugText += " | ";
                    debugText += " bandwidth: " + getWifiInfo();
                    ((TextView) findViewById(R.id.debug_info)).setText(debugText);
                }
            }
        });
    }

    /**
     * Labels by video height: below 720 is SD, 720 to 1080 is HD, exactly 2160 is UHD; other
     * heights, such as 1440, give an empty label. For example 1080 gives HD.
     */
    private void updateQualityLabel(int height) {
        String labelText = "";
        // Devices reporting this system feature get the HDR variants of the HD and UHD labels; SD
        // is the same for all.
        if (getPackageManager().hasSystemFeature("com.sony.dtv.hardware.hdr.a")) {
            // The ranges are checked in order, so 720 and 1080 both fall in the HD case.
            if (height < 720) {
                labelText = getString(R.string.player_quality_sd);
            } else if (height >= 720 && height <= 1080) {
                labelText = getString(R.string.player_quality_hd_hdr);
            } else if (height == 2160) {
                labelText = getString(R.string.player_quality_uhd_hdr);
            }
        } else {
            if (height < 720) {
                labelText = getString(R.string.player_quality_sd);
            } else if (height >= 720 && height <= 1080) {
                labelText = getString(R.string.player_quality_hd);
            } else if (height == 2160) {
                labelText = getString(R.string.player_quality_uhd);
            }
        }
        ((TextView) findViewById(R.id.content_quality)).setText(labelText);
    }

    /**
     * The stored index is used as a FontFamily ordinal and must be in range; each of the four
     * named families loads its own asset font.
     */
    private Typeface createSubtitleTypeface(int index) {
        Typeface subtitleTypeface;
        // values() is indexed directly, so an index past the last family throws.
        SubtitleActivity.FontFamily fontFamily = SubtitleActivity.FontFamily.values()[index];
        if (fontFamily == SubtitleActivity.FontFamily.Arial) {
            subtitleTypeface = Typeface.createFromAsset(getAssets(), "arial-regular.ttf");
        } else if (fontFamily == SubtitleActivity.FontFamily.ComicSans) {
            subtitleTypeface = Typeface.createFromAsset(getAssets(), "comicsans-msregular.ttf");
        } else if (fontFamily == SubtitleActivity.FontFamily.Courier) {
            subtitleTypeface = Typeface.createFromAsset(getAssets(), "courier-regular.ttf");
        } else if (fontFamily == SubtitleActivity.FontFamily.TimesNewRoman) {
            subtitleTypeface = Typeface.createFromAsset(getAssets(), "times-regular.ttf");
        } else {
            // Any other family gets the default asset font.
            subtitleTypeface = Typeface.createFromAsset(getAssets(), "opensans-regular.ttf");
        }
        return subtitleTypeface;
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * In automated runs, each ready state seeks to the phase's target and schedules the completion
     * task once; the ended state finishes the activity in every mode.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3 = ready, 4 = ended
        if (automatedTest && playbackState == 3) {
            // Logged on every ready state, including those that follow the seeks below.
            DirectoryHelper.log("AutomatedPlayer", "Ready State - " + currentPlaybackType);
            if(currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
                // The target is 300,000 ms, or half the duration when the duration is below that or
                // in phase 2, or the duration minus 600,000 in phase 3. A duration of 7,200,000
                // gives 300,000, 3,600,000 and 6,600,000.
                long targetPosition = 1000 * 60 * 5; // 5 minutes in
                // Short content uses half its length: a duration of 240,000 ms gives 120,000. A
                // duration of 900,000 ms in phase 3 gives 300,000.
                if(player.getDuration() < targetPosition) {
                    targetPosition = player.getDuration() / 2;
                } else if (automatedPhase == 2) {
                    targetPosition = player.getDuration() / 2;
                } else if (automatedPhase == 3) {
                    // Phases 1 and -1 keep the five-minute target.
                    targetPosition = player.getDuration() - (1000 * 60 * 10); // 10 minutes from end of movie
                }
                player.seekTo(targetPosition);
            }
            // The null check keeps one pending task even though each seek brings the player back
            // to the ready state.
            if (completionTask == null) {
                // The 5,000 ms delay lets playback run at the target before the task records the
                // result.
                timer.schedule(completionTask = new PlaybackCompletionTask(), 5000);
            }
        }
        // The ended state finishes without setting a result, so the caller sees whatever result
        // was last set.
        if(playbackState == 4) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // The flag and saved position let onResume keep this player and continue from getContentPosition().
        userLeftApp = true;
        // getContentPosition is saved, and onResume seeks to it when it is positive.
        if (player != null) {
            savedPosition = player.getContentPosition();
            player.setPlayWhenReady(false);
        }
        super.onUserLeaveHint();
    }

    /**
     * Every key press shows the controller first, so remote navigation reveals the controls before
     * the key is handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still goes to the default handling afterwards, so back and other keys keep
        // working.
        playerView.showController();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request codes: 1 subtitle settings, 2 sign-in, 3 audio settings, 5 connectivity, 7 error,
     * 10 purchase done, 11 payment failure, 13 rating gate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch keys on the request code it was started with and, for popups, on the popup's
        // result code.
        super.onActivityResult(requestCode, resultCode, data);

        // Subtitle settings changed, so the source is rebuilt with the new language and style; a
        // released player is skipped, and onResume rebuilds it from seekPosition.
        if (requestCode == 1) {
            if (player != null) {
                MediaSource mediaSource = buildMediaSource(currentPlaybackType);
                if (LanguageManager.getInstance().isUsable() && currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
                    MergingMediaSource mergingSource = buildSubtitleSource(mediaSource);
                    // resetPosition false keeps the current position while the source is swapped.
                    player.prepare(mergingSource, false, false);
                } else {
                    player.prepare(mediaSource, false, false);
                }
            }
        } else if (requestCode == 3) {
            // The audio selection is reapplied only when both player and selector are live.
            if (player != null && trackSelector != null) {
                selectAudioTrack();
            }
        } else if (requestCode == 5) {
            // Popup 5 result 3 closes the player; result 4 rebuilds from the entitlement details
            // and resumes playback.
            if (resultCode == 3) {
                finish();
            } else if (resultCode == 4) {
                // Released first because preparePlayer does nothing while a player exists.
                releasePlayer();
                applyEntitlementDetails();
                player.setPlayWhenReady(true);
            }
        } else if (requestCode == 7) {
            // Popup 7 offers the same two outcomes as popup 5; the rebuild already starts
            // playback, since preparePlayer sets playWhenReady.
            if (resultCode == 3) {
                finish();
            } else if (resultCode == 4) {
                // The rebuild uses the fields and product asset as they are now.
                releasePlayer();
                applyEntitlementDetails();
            }
        } else if (requestCode == 10) {
            // Result 1 of popup 10 restarts as the purchased movie from resumePosition; result 2
            // returns the updated product to the caller.
            if (resultCode == 1) {
                // preparePlayer reads this after prepare and seeks to resumePosition.
                resumeAfterPurchase = true;
                // onResume runs right after this result and must not prepare the old type before
                // the entitlements arrive.
                pendingRestart = true;
                // The entitlements are fetched again so the restart uses the latest playback data.
                final EntitlementsRequest entitlementsRequest = new EntitlementsRequest(this, product.getDetailsUrl());
                entitlementsRequest.setListener(new ResponseListener() {

                    @Override
                    public void onNoConnection() {
                        showPopupForResult(5);
                    }

                    @Override
                    public void onError(ApiRequest request, Exception e) {
                        showPopupForResult(5);
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The preview player is released so preparePlayer builds the movie
                                // player.
                                releasePlayer();
                                // Clearing the codes makes onTracksChanged rebuild the audio list
                                // for the movie.
                                LanguageManager.getInstance().setCodes(null);
                                LanguageManager.getInstance().setFallbackLanguages(new ArrayList<Subtitle>());
                                LanguageManager.getInstance().setLanguages(new ArrayList<Subtitle>());
                                currentPlaybackType = ProductDetail.PlaybackType.PLAYBACK_MOVIE;
                                // Copies the movie URLs and subtitles from the product's asset and
                                // prepares the movie player.
                                applyEntitlementDetails();
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                        showPopupForResult(5);
                    }
                });

                NetworkManager.getInstance().enqueue(entitlementsRequest);
            } else if (resultCode == 2) {
                // The product, whose asset now holds the entitlements, goes back to the caller
                // with result code 1.
                Intent productDetailsIntent = new Intent();
                productDetailsIntent.putExtra("PRODUCT", product);
                // The caller receives the updated product through this intent.
                setResult(1, productDetailsIntent);
                finish();
            }
        } else if (requestCode == 11) {
            // Result 1 of popup 11 restores the purchase controls so the user can choose again;
            // result 2 retries the same order.
            if (resultCode == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.buy_button).setVisibility(View.VISIBLE);

                        if (rentAvailable) {
                            findViewById(R.id.rent_button).setVisibility(View.VISIBLE);
                        }

                        findViewById(R.id.confirm_button).setVisibility(View.GONE);
                        findViewById(R.id.cancel_button).setVisibility(View.GONE);
                        findViewById(R.id.buy_instructions).setVisibility(View.VISIBLE);
                        findViewById(R.id.purchase_instructions_timer).setVisibility(View.VISIBLE);
                    }
                });
            } else if (resultCode == 2) {
                // The retry reuses the current purchaseType and its offers.
                submitPayment();
            }
        } else if (requestCode == 13) {
            // Result 1 of the rating popup sets result 2; any result closes the player.
            if (resultCode == 1) {
                // Result 2 is the same result the sign-in popup sets below.
                setResult(2);
            }
            // The player was never prepared in this case, so closing is the only way out.
            finish();
        } else if (requestCode == 2 && resultCode == 1) {
            // After sign-in, the caller gets result 2 and the player closes.
            setResult(2);
            finish();
        }
    }

    /**
     * Clears both trick-play flags so their workers stop, plays sound 1 and then runs the default
     * back handling.
     */
    @Override
    public void onBackPressed(){
        isRewinding = false;
        isFastForwarding = false;
        // The sound plays before the default handling finishes the activity.
        SoundManager.getInstance().play(1);
        super.onBackPressed();
    }

    /**
     * Copies the playback URLs and subtitle lists from the product's asset when it has one, hides
     * the subtitle button for non-movie types, prepares the player and resets the trick-play
     * speeds from its normal speed.
     */
    public void applyEntitlementDetails() {
        // Without an asset, the fields stay as they are; the preview, trailer and other URLs set
        // in onCreate are enough for those types.
        if (product.getAsset() != null && product.getAsset().getPlayback() != null) {
            contentUrl = product.getAsset().getPlayback().getDashManifestUrl();
            drmUrl = product.getAsset().getPlayback().getWidevineUrl();
            widevineUrl = product.getAsset().getPlayback().getWidevineUrl();
            playreadyUrl = product.getAsset().getPlayback().getPlayreadyUrl();
            fairplayUrl = product.getAsset().getPlayback().getFairplayUrl();
            fairplayCertificate = product.getAsset().getPlayback().getFairplayCertificate();
            dashManifest = product.getAsset().getPlayback().getDashManifestUrl();
            fpsHlsManifest = product.getAsset().getPlayback().getFpsHlsManifestUrl();
            aesHlsManifest = product.getAsset().getPlayback().getAesHlsManifestUrl();
            subtitles = product.getAsset().getPlayback().getSubtitles();
            forcedSubtitles = product.getAsset().getPlayback().getForcedSubtitles();

            LanguageManager.getInstance().setLanguages(subtitles);
            LanguageManager.getInstance().setFallbackLanguages(forcedSubtitles);

            Log.e("DEBUG", "widevineUrl = " + widevineUrl);
            Log.e("DEBUG", "playreadyUrl = " + playreadyUrl);
            Log.e("DEBUG", "FairplayUrl = " + fairplayUrl);
            Log.e("DEBUG", "FairplayCertificate = " + fairplayCertificate);

            Log.e("DEBUG", "DashManifest = " + dashManifest);
            Log.e("DEBUG", "FpsHlsManifest = " + fpsHlsManifest);
            Log.e("DEBUG", "AesHlsManifest = " + aesHlsManifest);

            for (int i = 0; i < subtitles.size(); i++) {
                Log.e("DEBUG", "Subtitle #" + i + " --> Lanugage = " + subtitles.get(i).getLanguage() + " && URL = " + subtitles.get(i).getUrl());
            }

            for (int i = 0; i < forcedSubtitles.size(); i++) {
                Log.e("DEBUG", "Forced Subtitle #" + i + " --> Language = " + forcedSubtitles.get(i).getLanguage() + " && URL = " + forcedSubtitles.get(i).getUrl());
            }

            Log.e("PLAYBACK", "onSuccess of entitlementDetailsRequest --> contentURL = " + contentUrl + " && drmURL = " + drmUrl);


        }

        // Subtitle settings are offered only for the movie, the only type whose source gets the
        // subtitle merge.
        if (currentPlaybackType != ProductDetail.PlaybackType.PLAYBACK_MOVIE) {
            findViewById(R.id.subtitle_options).setVisibility(View.INVISIBLE);
        }

        // Does nothing when a player exists, which is why every caller other than onCreate
        // releases first.
        preparePlayer(currentPlaybackType);

        // Normal speed comes from the new player; when no player was built, the previous values
        // are kept.
        if (player != null) {
            playbackParameters = player.getPlaybackParameters();
            normalPitch = playbackParameters.pitch;
            normalSpeed = playbackParameters.speed;
        }

        // Trick play restarts from normal speed after every rebuild.
        rewindSpeed = normalSpeed;
        fastForwardSpeed = normalSpeed;
    }

    /**
     * Resets LanguageManager, reads the product and playback type from the intent, fills the title
     * and year, prepares pricing for previews and ends by building the player through
     * applyEntitlementDetails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById call below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        // The screen stays on while this activity is shown, including while paused in trick play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // LanguageManager is shared state, so codes and languages left over from an earlier title
        // are cleared first.
        LanguageManager.getInstance().setCodes(null);
        LanguageManager.getInstance().setFallbackLanguages(new ArrayList<Subtitle>());
        LanguageManager.getInstance().setLanguages(new ArrayList<Subtitle>());

        // The "PRODUCT" extra is required: every later step reads from it.
        product = (Product) getIntent().getSerializableExtra("PRODUCT");

        // The "PLAYBACK_STATE" extra must hold a PlaybackType, which picks the URL and mode for
        // the whole session.
        currentPlaybackType = (ProductDetail.PlaybackType) getIntent().getExtras().get("PLAYBACK_STATE");
        otherUrl = getIntent().getStringExtra("CONTENT_OTHER_URL");

        // The automated extras default to false and null for normal playback.
        automatedTest = getIntent().getBooleanExtra("AUTOMATED_TEST", false);
        automatedFolder = (File) getIntent().getSerializableExtra("AUTOMATED_FOLDER");
        automatedFullTest = getIntent().getBooleanExtra("AUTOMATED_FULL_TEST", false);

        title = product.getTitle();
        // The release date must be at least four characters long; its first four become the year
        // label.
        year = product.getDetail().getReleaseDate().substring(0,4);
        previewUrl = product.getDetail().getClipManifestUrl();
        trailerUrl = product.getDetail().getTrailerManifestUrl();
        // showPurchasePopup passes it as the thumbnail.
        thumbnailUrl = product.getThumbnailUrl();

        // playerView is set here, before preparePlayer binds the player to it.
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        progressBar = (DefaultTimeBar) findViewById(R.id.exo_progress);

        ((TextView) findViewById(R.id.content_title)).setText(title);
        ((TextView) findViewById(R.id.content_year)).setText(year);

        // Settings and purchase buttons click through this activity.
        findViewById(R.id.subtitle_options).setOnClickListener(this);
        findViewById(R.id.audio_options).setOnClickListener(this);

        findViewById(R.id.buy_button).setOnClickListener(this);
        findViewById(R.id.rent_button).setOnClickListener(this);

        // Only previews show purchase pricing; other types skip straight to the player build.
        if (currentPlaybackType == ProductDetail.PlaybackType.PLAYBACK_PREVIEW) {
            // A signed-in user gets live pricing from order requests; otherwise the offers' stored
            // prices are shown.
            if (SecureStore.loadAccessToken(this) != null && SecureStore.loadAccessToken(this).length() > 0) {
                JSONArray offerIds = new JSONArray();
                for (Offer offer: product.getDetail().getOffers()) {
                    if(offer.getName().equals("UHD")) {
                        offerIds.put(offer.getOfferId());
                    }
                    // Overwritten on every offer, so the last offer decides whether rent is
                    // offered.
                    rentAvailable = offer.isRental();
                }
                // No "UHD" offer means no purchase panel in setupPreviewControls.
                if (offerIds.length() > 0) {
                    showPurchaseInstructions = true;
                    // Pricing requests pass false where submitPayment passes true.
                    final OrderRequest buyRequest = new OrderRequest(this, false, "braintree", offerIds);

                    buyRequest.setListener(new ResponseListener() {
                        @Override
                        public void onNoConnection() {
                            showPopupForResult(5);
                        }

                        @Override
                        public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                            showPopupForResult(11);
                        }

                        @Override
                        public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
                            // Subtotal and tax go into buySubtotal and buyTax. The buy click
                            // copies them into purchaseSubtotal and purchaseTax for the
                            // confirmation text.
                            buySubtotal = ((OrderRequest.OrderResponse) response).getSubtotal();
                            buyTax = ((OrderRequest.OrderResponse) response).getTax();
                            // The total becomes the price shown on the buy button.
                            buyPrice = ((OrderRequest.OrderResponse) response).getTotal();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.buy_button)).setText(getString(R.string.buy, buyPrice));
                                }
                            });
                        }

                        @Override
                        public void onError(ApiRequest request, Exception e) {
                            // A FileNotFoundException from the buy pricing request is ignored;
                            // other errors open popup 11.
                            if(!(e instanceof FileNotFoundException))
                                showPopupForResult(11);
                        }
                    });

                    NetworkManager.getInstance().enqueue(buyRequest);
                } else {
                    showPurchaseInstructions = false;
                }

                // Rent pricing is requested only when the last offer is a rental.
                if (rentAvailable) {
                    JSONArray rentIds = new JSONArray();
                    for (Offer offer : product.getDetail().getOffers()) {
                        if (offer.getName().equals("UHD Rental")) {
                            rentIds.put(offer.getOfferId());
                        }
                    }

                    if (rentIds.length() > 0) {
                        final OrderRequest rentRequest = new OrderRequest(this, false, "braintree", rentIds);
                        rentRequest.setListener(new ResponseListener() {
                            @Override
                            public void onNoConnection() {
                                showPopupForResult(5);
                            }

                            @Override
                            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                                showPopupForResult(11);
                            }

                            @Override
                            public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
                                // The rent figures are copied into the purchase fields when rent
                                // is clicked.
                                rentSubtotal = ((OrderRequest.OrderResponse) response).getSubtotal();
                                rentTax = ((OrderRequest.OrderResponse) response).getTax();
                                rentPrice = ((OrderRequest.OrderResponse) response).getTotal();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((TextView) findViewById(R.id.rent_button)).setText(getString(R.string.rent, rentPrice));
                                    }
                                });
                            }

                            @Override
                            public void onError(ApiRequest request, Exception e) {
                                // Every error of the rent pricing request opens popup 11.
                                showPopupForResult(11);
                            }
                        });

                        NetworkManager.getInstance().enqueue(rentRequest);
                    }
                } else {
                    // Without rental the rent button is removed from the layout.
                    findViewById(R.id.rent_button).setVisibility(View.GONE);
                }
            } else {
                // An "R" rating opens popup 13 and returns before the player is prepared. That
                // popup's result always finishes the activity. It is opened directly, because
                // showPopupForResult drops calls made before onResume.
                if (product.getDetail().getUsRating() != null && product.getDetail().getUsRating().equals("R")) {
                    Intent popupActivityIntent = new Intent(this, PopupActivity.class);
                    popupActivityIntent.putExtra("EXTRA_REQUEST_CODE", 13);
                    startActivityForResult(popupActivityIntent, 13);
                    return;
                }

                // Without a token, prices come from the offers; the buy button then leads to the
                // sign-in popup when clicked.
                JSONArray offerIds = new JSONArray();
                for (Offer offer: product.getDetail().getOffers()) {
                    if(offer.getName().equals("UHD")) {
                        offerIds.put(offer.getOfferId());
                        // When several "UHD" offers exist, the last one's price is shown.
                        buyPrice = offer.getPrice();
                    }
                    // Same last-offer rule as in the signed-in branch.
                    rentAvailable = offer.isRental();
                }

                ((TextView) findViewById(R.id.buy_button)).setText(getString(R.string.buy, buyPrice));

                // The rent button shows the last "UHD Rental" offer's price.
                if (rentAvailable) {
                    JSONArray rentIds = new JSONArray();
                    for (Offer offer: product.getDetail().getOffers()) {
                        if(offer.getName().equals("UHD Rental")) {
                            rentIds.put(offer.getOfferId());
                            // The last matching rental offer's price wins.
                            rentPrice = offer.getPrice();
                        }
                    }

                    ((TextView) findViewById(R.id.rent_button)).setText(getString(R.string.rent, rentPrice));
                } else {
                    // Without rental, the rent button is removed.
                    findViewById(R.id.rent_button).setVisibility(View.GONE);
                }
            }
        }

        // The transport buttons are wired for every type; the mode setup in preparePlayer wires
        // them again.
        findViewById(R.id.exo_rew).setOnClickListener(this);
        findViewById(R.id.exo_ffwd).setOnClickListener(this);
        findViewById(R.id.exo_play).setOnClickListener(this);
        findViewById(R.id.exo_pause).setOnClickListener(this);

        // Builds the player from the product's asset or the URLs read above; the rating gate
        // returns before this, so no player exists in that case.
        applyEntitlementDetails();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so a pending completion task cannot fire after the activity is
        // destroyed. The progress thread is interrupted and the trick-play flags cleared, so
        // their threads end too.
        if(timer != null) {
            // Cancelling the timer also drops any task scheduled but not yet run.
            timer.cancel();
        }
        if(progressThread != null) {
            // The interrupt ends the progress thread at its next sleep.
            progressThread.interrupt();
        }
        // Trick-play workers read these flags, so they end within about one second.
        isRewinding = false;
        isFastForwarding = false;
        super.onDestroy();
    }
}
