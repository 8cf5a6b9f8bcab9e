/*
 * Drives PlayerActivity and its side screens, SubtitleActivity and LanguageActivity, against the
 * inherited store server. A title is loaded through the app's own request classes, passed to
 * MainActivity.openPlayer, and followed into the player. The player's ExoPlayer, track selector
 * and trick-play threads are then read by reflection. Tests cover movie, trailer and preview
 * playback, the fast-forward and rewind ladders measured in real time, thread shutdown on destroy,
 * and preview purchase stages and prices. They also cover the sign-in and network popups, and
 * subtitle and audio choices saved in SecureStore and applied once the player is back. Child
 * screens are opened with over() and left with back(), which call the player's lifecycle methods
 * in Android's order.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belritro.sonypicturesstore.analytics.LanguageManager;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail.PlaybackType;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementsRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.ProductRequest;
import com.belritro.sonypicturesstore.network.request.SearchRequest;
import com.belritro.ultra720.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGradientDrawable;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends App {

    /**
     * Resets the shared LanguageManager instance to EN and disables it before each test. The
     * preview test then checks the codes it lists.
     */
    @Before
    public void setUp() throws Exception {
        LanguageManager.getInstance().setDefaultLanguage("EN");
        LanguageManager.getInstance().setEnabled(false);
    }

    private void signIn() {
        SecureStore.saveAccessToken(main, store.issueToken("avery.quill@example.com"));
    }

    /** The title as the app loads it: the search hit, its detail and, signed in, its entitlement. */
    private Product title(String name) {
        // A one-slot array lets the anonymous listener pass results out. The search response fills
        // the slot, and the product and entitlement responses add to that same Product, so the
        // requests must run in this order.
        Product[] found = new Product[1];
        ResponseListener listener = new ResponseListener() {
            // Failures are ignored here. A failed search leaves found[0] null, and building the
            // next request then throws.
            public void onNoConnection() {}
            public void onError(ApiRequest r, Exception e) {}
            public void onFailure(ApiRequest r, int s, ErrorResponse e) {}
            public void onSuccess(ApiRequest r, ApiRequest.ApiResponse response) {
                if (response instanceof SearchRequest.SearchResponse)
                    found[0] = ((SearchRequest.SearchResponse) response).getTitles().get(0);
                else if (response instanceof ProductRequest.ProductResponse)
                    found[0].setDetail(((ProductRequest.ProductResponse) response).getProduct());
                else
                    found[0].setAsset(((EntitlementsRequest.EntitlementsResponse) response).getEntitlements());
            }
        };
        // An empty stored token means signed out, so only search and product run; signed in, an
        // entitlements request follows. Each request is enqueued alone and settled before the
        // next, because request i reads the Product filled in by request i - 1.
        int count = SecureStore.loadAccessToken(main).length() > 0 ? 3 : 2;
        for (int i = 0; i < count; i++) {
            // Spaces are sent as %20, so "Quantum Harbor" is searched as Quantum%20Harbor.
            ApiRequest request = i == 0 ? new SearchRequest(main, name.replace(" ", "%20"))
                    : i == 1 ? new ProductRequest(main, found[0].getDetailsUrl())
                    : new EntitlementsRequest(main, found[0].getDetailsUrl());
            request.setListener(listener);
            NetworkManager.getInstance().enqueue(request);
            App.settle();
        }
        return found[0];
    }

    /** Opens the player as the details buttons do and waits until it knows the tracks (or asks for something). */
    private PlayerActivity play(String name, PlaybackType type) throws Exception {
        main.openPlayer(title(name), type, 301);
        PlayerActivity player = App.follow(main);
        // The player is ready for checks once the quality label has text or it has started another
        // activity, such as a popup. A final settle lets remaining work run.
        App.settle(() -> ((TextView) player.findViewById(R.id.content_quality)).length() > 0
                || shadowOf(player).peekNextStartedActivity() != null);
        App.settle();
        return player;
    }

    private static Object field(Object of, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            // Reflection errors become test failures.
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in player PlayerActivity holds now. */
    private static SimpleExoPlayer exo(PlayerActivity player) {
        return (SimpleExoPlayer) field(player, "player");
    }

    /** The activity from asked for next; for a popup, checks its code. */
    private static Intent next(Activity from, int popup) {
        // Waits until an activity has been started, then consumes it. Passing 0 skips the
        // request-code check for screens that are not popups, such as ActivationActivity.
        assertTrue(App.settle(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        if (popup > 0)
            assertEquals(popup, next.getIntExtra("EXTRA_REQUEST_CODE", -1));
        return next;
    }

    private static String text(Activity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity in, int id) {
        return in.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity in, int... ids) {
        for (int id : ids)
            in.findViewById(id).performClick();
    }

    /** The position after ms of real time, for the trick-play workers; the media clock stands still. */
    private static long after(PlayerActivity player, long ms) {
        // Trick play seeks from worker threads in real time, not on the looper clock, so this
        // settles until the wall clock passes the deadline. The same position before and after
        // e.g. 1500 ms means nothing is seeking.
        long end = System.currentTimeMillis() + ms;
        App.settle(() -> System.currentTimeMillis() > end);
        return exo(player).getCurrentPosition();
    }

    /** Seconds of real time the position takes to move by ms, counted from its next step. */
    private static double secondsToMove(PlayerActivity player, long ms) {
        // First waits for one change so timing starts at a step boundary, then times how long the
        // position takes to move ms in either direction. At 2x, moving 4000 ms should take about 2
        // s, and the tests require at least 1.5.
        long start = exo(player).getCurrentPosition();
        assertTrue(App.settle(() -> exo(player).getCurrentPosition() != start));
        long from = exo(player).getCurrentPosition(), began = System.nanoTime();
        assertTrue(App.settle(() -> Math.abs(exo(player).getCurrentPosition() - from) >= ms));
        return (System.nanoTime() - began) / 1e9;
    }

    private static boolean translucent(Activity screen) {
        // Reads windowIsTranslucent from the activity's theme, defaulting to false, and recycles
        // the TypedArray.
        TypedArray theme = screen.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = theme.getBoolean(0, false);
        theme.recycle();
        return translucent;
    }

    /** The screen the player opened, with the player paused under it, and stopped too under an opaque window, as Android does. */
    private static <T extends Activity> T over(PlayerActivity player) throws Exception {
        // The player is always paused, but stopped only when the new screen is opaque, because a
        // translucent window leaves it visible.
        T screen = App.follow(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        if (!translucent(screen))
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(player);
        return screen;
    }

    /** Back from the screen to the player as Android does: started again if stopped, the result, then resumed. */
    private static void back(PlayerActivity player, Activity screen) {
        // Mirrors over(): restart and start happen only when the screen was opaque. The screen's
        // result code is then delivered before resume, so the player handles the result before it
        // resumes.
        if (!translucent(screen)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnRestart(player);
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(player);
        }
        shadowOf(player).receiveResult(new Intent(player, screen.getClass()), shadowOf(screen).getResultCode(), null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
    }

    @Test
    public void ownedMoviePlaysItsProtectedManifestAndPlayPauseToggles() throws Exception {
        signIn();
        // Signed in, the owned title opens as the full movie rather than a preview.
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_MOVIE);
        // The manifest is protected: the stand-in plays it only with a licence from the widevine URL.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(App.texts(player.getWindow().getDecorView()).contains("Quantum Harbor\n2023\n4K UHD\n"));
        // 124 * 60000 ms is the movie's 124-minute runtime.
        assertEquals(124 * 60000, exo(player).getDuration());
        // Pause clears playWhenReady and reveals exo_play; play sets it again.
        click(player, R.id.exo_pause);
        assertFalse(exo(player).getPlayWhenReady());
        assertTrue(shown(player, R.id.exo_play));
        click(player, R.id.exo_play);
        assertTrue(exo(player).getPlayWhenReady());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void trailerAndPreviewPlayTheirManifestsWithoutSubtitleButton() throws Exception {
        // Signed out, the trailer is 150 s long and shows neither the subtitle button nor purchase
        // instructions.
        PlayerActivity trailer = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        assertEquals(150000, exo(trailer).getDuration());
        assertFalse(shown(trailer, R.id.subtitle_options));
        assertFalse(shown(trailer, R.id.purchase_instructions));
        trailer.finish();
        // The preview runs 600000 ms, and loading it makes LanguageManager list EN and ES.
        PlayerActivity preview = play("Quantum Harbor", PlaybackType.PLAYBACK_PREVIEW);
        assertEquals(600000, exo(preview).getDuration());
        assertEquals("[EN, ES]", LanguageManager.getInstance().getCodes().toString());
        assertFalse(shown(preview, R.id.subtitle_options));
        // Signed out, the prices are the offers' own.
        assertEquals("Buy 24.99", text(preview, R.id.buy_button));
        assertEquals("Rent 5.99", text(preview, R.id.rent_button));
    }

    @Test
    public void trickPlayMovesAsManySecondsASecondAsItsLabelAndPauseOrPlayStopsIt() throws Exception {
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        // Each ffwd press doubles the label, starting at 2x. Moving 4000 ms at 2x, or 8000 ms at
        // 4x, takes about 2 s, so at least 1.5 s shows the speed matches the label.
        click(player, R.id.exo_ffwd);
        assertEquals("2x", text(player, R.id.fastforward_playback_multiplier));
        assertTrue(secondsToMove(player, 4000) >= 1.5);
        click(player, R.id.exo_ffwd);
        assertEquals("4x", text(player, R.id.fastforward_playback_multiplier));
        assertTrue(secondsToMove(player, 8000) >= 1.5);
        // Pausing during fast-forward clears the label, and the position then holds for 1.5 s of
        // real time.
        click(player, R.id.exo_pause);
        assertEquals("", text(player, R.id.fastforward_playback_multiplier));
        long paused = exo(player).getCurrentPosition();
        assertEquals(paused, after(player, 1500));
        // Pressing play during fast-forward also ends it and resumes normal playback.
        click(player, R.id.exo_ffwd);
        after(player, 100);
        click(player, R.id.exo_play);
        assertEquals("", text(player, R.id.fastforward_playback_multiplier));
        assertTrue(exo(player).getPlayWhenReady());
        long position = exo(player).getCurrentPosition();
        // Two rewind presses reach 4x, and the position drops below where it was.
        click(player, R.id.exo_rew, R.id.exo_rew);
        assertEquals("4x", text(player, R.id.rewind_playback_multiplier));
        assertTrue(App.settle(() -> exo(player).getCurrentPosition() < position));
        // Play ends the rewind, and the next ffwd starts the ladder again at 2x rather than at the
        // earlier speed.
        click(player, R.id.exo_play, R.id.exo_ffwd);
        assertEquals("2x", text(player, R.id.fastforward_playback_multiplier));
        player.onBackPressed();
    }

    @Test
    public void speedLadderEndsAt64AndRewindAtTheStartPlaysOn() throws Exception {
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        // Fast-forward from 0 first, so that the rewind which follows has ground to cover back to
        // 0.
        click(player, R.id.exo_ffwd);
        assertTrue(App.settle(() -> exo(player).getCurrentPosition() > 0));
        click(player, R.id.exo_play, R.id.exo_rew);
        assertTrue(App.settle(() -> exo(player).getCurrentPosition() == 0));
        // A rewind press at the start ends the rewind: the label is empty and playback goes on.
        click(player, R.id.exo_rew);
        assertEquals("", text(player, R.id.rewind_playback_multiplier));
        assertTrue(exo(player).getPlayWhenReady());
        // The rewind has ended: it neither seeks nor pauses any more.
        assertEquals(0, after(player, 1500));
        assertTrue(exo(player).getPlayWhenReady());
        // Fast-forward pressed while rewinding ends the rewind (checked after the ladder).
        click(player, R.id.exo_ffwd);
        assertTrue(App.settle(() -> exo(player).getCurrentPosition() > 0));
        // The rewind is started here only so the first ffwd press below meets a running rewind.
        click(player, R.id.exo_rew);
        StringBuilder labels = new StringBuilder();
        // Seven presses give 2x up to 64x, and the seventh, past 64x, returns to normal speed with
        // an empty label.
        for (int i = 0; i < 7; i++) {
            click(player, R.id.exo_ffwd);
            labels.append(text(player, R.id.fastforward_playback_multiplier)).append('|');
            after(player, 100);
        }
        assertEquals("2x|4x|8x|16x|32x|64x||", labels.toString());
        // Back to normal: no worker seeks or pauses any more.
        long position = exo(player).getCurrentPosition();
        assertEquals(position, after(player, 1500));
        assertTrue(exo(player).getPlayWhenReady());
        player.onBackPressed();
    }

    @Test
    public void destroyingThePlayerEndsItsProgressAndTrickPlayThreads() throws Exception {
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        click(player, R.id.exo_ffwd);
        // Both threads are captured while fast-forward runs. The lifecycle is then driven to
        // destroy by hand, after which both must stop.
        Thread progress = (Thread) field(player, "progressThread"), worker = (Thread) field(player, "fastForwardWorker");
        player.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(player);
        assertTrue(App.settle(() -> !progress.isAlive() && !worker.isAlive()));
    }

    @Test
    public void previewPurchaseQuotesOrdersAndRestartsAsTheMovieWhereItStopped() throws Exception {
        signIn();
        PlayerActivity player = play("The Ninth Meridian", PlaybackType.PLAYBACK_PREVIEW);
        // Signed in, this title's prices differ from the signed-out ones (24.89 and 6.48 here,
        // against 22.99 and 5.99).
        assertEquals("Buy 24.89", text(player, R.id.buy_button));
        assertEquals("Rent 6.48", text(player, R.id.rent_button));
        // One minute of looper time passes before buying. The movie later restarts at about 60000
        // ms, where the preview stood.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // With billing unpaid, confirming starts popup 11, and result 3 dismisses it. Once billing
        // is paid, confirming again starts popup 10 carrying the total.
        click(player, R.id.buy_button, R.id.confirm_button);
        Intent unpaid = next(player, 11);
        shadowOf(player).receiveResult(unpaid, 3, null);
        store.setBillingPaid(true);
        click(player, R.id.confirm_button);
        Intent paid = next(player, 10);
        assertEquals("24.89", paid.getStringExtra("EXTRA_CONTENT_TOTAL_PRICE"));
        // Result 1 on popup 10 makes the player reload as the 142-minute movie at the preview's
        // position, within 1 s.
        shadowOf(player).receiveResult(paid, 1, null);
        assertTrue(App.settle(() -> exo(player) != null && exo(player).getDuration() == 142 * 60000));
        assertEquals(60000, exo(player).getCurrentPosition(), 1000);
    }

    @Test
    public void signedOutBuyAsksToSignInAndYesLeadsToActivation() throws Exception {
        PlayerActivity player = play("The Ninth Meridian", PlaybackType.PLAYBACK_PREVIEW);
        assertTrue(player.findViewById(R.id.buy_button).isShown() && player.findViewById(R.id.rent_button).isShown());
        // Signed out, both purchase buttons show and carry the offers' list prices.
        assertEquals("Buy 22.99 Rent 5.99", text(player, R.id.buy_button) + " " + text(player, R.id.rent_button));
        click(player, R.id.buy_button);
        // Yes (1) on sign-in popup 2 finishes the player. Its result code is then handed to main
        // by hand, and main starts ActivationActivity.
        shadowOf(player).receiveResult(next(player, 2), 1, null);
        assertTrue(player.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, PlayerActivity.class), shadowOf(player).getResultCode(), null);
        assertEquals(ActivationActivity.class.getName(), next(main, 0).getComponent().getClassName());
    }

    @Test
    public void signedOutRRatedPreviewAsksToSignInFirst() throws Exception {
        PlayerActivity player = play("Midnight at Cobalt Street", PlaybackType.PLAYBACK_PREVIEW);
        // Signed out, this R-rated preview first starts popup 13. Answering 1 finishes the player
        // with result code 2.
        shadowOf(player).receiveResult(next(player, 13), 1, null);
        assertTrue(player.isFinishing());
        assertEquals(2, shadowOf(player).getResultCode());
    }

    @Test
    public void previewPurchaseStagesFollowTheOffers() throws Exception {
        signIn();
        // The last offer is not a rental, so there is no rent button.
        PlayerActivity player = play("The Lantern Keepers", PlaybackType.PLAYBACK_PREVIEW);
        assertFalse(shown(player, R.id.rent_button));
        click(player, R.id.buy_button);
        // Buy moves to the confirm stage: 19.99 plus 1.65 tax gives a total of 21.64. Buy is
        // hidden and cancel is shown.
        assertEquals("Confirm your order of The Lantern Keepers. Price: 19.99 Tax: 1.65 Total: 21.64",
                text(player, R.id.buy_instructions));
        assertFalse(shown(player, R.id.buy_button));
        assertTrue(shown(player, R.id.cancel_button));
        // Cancel returns to the preview stage: instructions reset, buy shown, and no rent or
        // confirm buttons.
        click(player, R.id.cancel_button);
        assertTrue(text(player, R.id.buy_instructions).startsWith("You are watching a preview of The Lantern Keepers."));
        assertTrue(shown(player, R.id.buy_button));
        assertFalse(shown(player, R.id.rent_button));
        assertFalse(shown(player, R.id.confirm_button));
    }

    @Test
    public void subtitleChoicesShowOnThePreviewAreSavedAndApplyBackInThePlayer() throws Exception {
        signIn();
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_MOVIE);
        // Thirty seconds of looper time pass before the settings open, so the position checked
        // after returning is about 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(player, R.id.subtitle_options);
        SubtitleActivity settings = over(player);
        // One click in each row, plus subs_es for the language, so a single preview check covers
        // them all.
        click(settings, R.id.subs_on, R.id.red, R.id.twenty, R.id.fifty, R.id.courier, R.id.uniform,
                R.id.bgblue, R.id.bgfifty, R.id.brblue, R.id.brfifty, R.id.subs_es);
        TextView preview = settings.findViewById(R.id.subs_test);
        ShadowGradientDrawable box = shadowOf((GradientDrawable) preview.getBackground());
        // The preview shows every choice at once: text colour, size, alpha, shadow radius, font
        // file, box colour, box alpha and stroke colour.
        assertEquals("ff0000 40.0 0.5 4.0 courier-regular.ttf ff0000ff 128 800000ff",
                Integer.toHexString(preview.getCurrentTextColor() & 0xFFFFFF) + " " + preview.getTextSize() + " "
                + preview.getAlpha() + " " + preview.getShadowRadius() + " "
                + shadowOf(preview.getTypeface()).getFontDescription().getFamilyName().replaceAll(".*/", "") + " "
                + Integer.toHexString(box.getLastSetColor()) + " " + preview.getBackground().getAlpha() + " "
                + Integer.toHexString(box.getStrokeColor()));
        String saved = "";
        for (String key : new String[] {"TEXT_COLOR", "TEXT_ALPHA", "FONT", "EDGE_STYLE", "BG_COLOR", "BG_ALPHA",
                "BORDER_COLOR", "BORDER_ALPHA"})
            saved += Integer.toHexString(SecureStore.getIntPref(settings, "SUBTITLES_" + key)) + " ";
        // Values are in hex, so 80 is 128. TEXT_COLOR is saved opaque as ffff0000, while its alpha
        // is saved separately under TEXT_ALPHA.
        assertEquals("ffff0000 80 4 4 ff0000ff 80 ff0000ff 80 ", saved);
        assertTrue(SecureStore.getBooleanPref(settings, "SUBTITLES_ENABLED"));
        assertEquals(20f, SecureStore.getFloatPref(settings, "SUBTITLES_TEXT_SIZE"), 0);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        back(player, settings);
        // The player's text track is the chosen language.
        DefaultTrackSelector tracks = (DefaultTrackSelector) field(player, "trackSelector");
        // After back(), the first group of text renderer index 2 must switch to ES.
        assertTrue(App.settle(() -> "ES".equals(
                tracks.getCurrentMappedTrackInfo().getTrackGroups(2).get(0).getFormat(0).language)));
        Object style = field(((SimpleExoPlayerView) player.findViewById(R.id.player_view))
                .getSubtitleView(), "style");
        // The subtitle style combines each colour with its saved alpha, e.g. red ff0000 with alpha
        // 0x80 gives 80ff0000. Background and window both become 800000ff, and the edge type is 1.
        assertEquals("80ff0000 800000ff 800000ff 1", Integer.toHexString((int) field(style, "foregroundColor")) + " "
                + Integer.toHexString((int) field(style, "backgroundColor")) + " "
                + Integer.toHexString((int) field(style, "windowColor")) + " " + field(style, "edgeType"));
        // Back from the settings, playback goes on where it stopped.
        assertEquals(30000, exo(player).getCurrentPosition(), 1000);
    }

    @Test
    public void audioButtonListsTheTitlesLanguagesAndAChoiceSelectsThatTrack() throws Exception {
        signIn();
        // Its manifest lists the video set before the two audio sets.
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_MOVIE);
        // The audio button is shown, and playback starts on the en track.
        assertTrue(shown(player, R.id.audio_options));
        assertEquals("en", exo(player).getAudioFormat().language);
        click(player, R.id.audio_options);
        LanguageActivity languages = over(player);
        // LanguageActivity lists one row per audio language of the title.
        assertEquals("English\nSpanish\n", App.texts(languages.findViewById(R.id.languages_list)));
        click(languages, R.id.subs_es);
        assertTrue(languages.findViewById(R.id.subs_es).isSelected());
        languages.onBackPressed();
        back(player, languages);
        // Once back, the audio format is read only after the newly chosen track is in place.
        assertTrue(App.settle(() -> exo(player).getAudioFormat() != null));
        assertEquals("es", exo(player).getAudioFormat().language);
    }

    @Test
    public void losingTheNetworkShowsPopup5AndAPlayerErrorPopup7WhoseRetryPreparesAgain() throws Exception {
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the wifi and ethernet info and broadcasting CONNECTIVITY_ACTION makes the
        // player start popup 5.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent offline = next(player, 5);
        // With the media server gone, the retry's prepare fails.
        store.stop();
        // Retry (4) on popup 5 prepares again. With the server stopped, the prepare fails and
        // gives popup 7. Retrying that gives another 7, and close (3) finishes the player.
        shadowOf(player).receiveResult(offline, 4, null);
        shadowOf(player).receiveResult(next(player, 7), 4, null);
        shadowOf(player).receiveResult(next(player, 7), 3, null);
        assertTrue(player.isFinishing());
        // A new server is started and put back in the inherited field.
        store = App.startStore();
    }

    @Test
    public void qualityLabelFollowsTheVideoHeight() throws Exception {
        PlayerActivity player = play("Quantum Harbor", PlaybackType.PLAYBACK_TRAILER);
        // updateQualityLabel is private and reached by reflection. Heights map as 480 to SD, 720
        // and 1080 to HD, 1440 to an empty label and 2160 to 4K UHD.
        Method label = PlayerActivity.class.getDeclaredMethod("updateQualityLabel", int.class);
        label.setAccessible(true);
        String labels = "";
        for (int height : new int[] {480, 720, 1080, 1440, 2160}) {
            label.invoke(player, height);
            labels += text(player, R.id.content_quality) + "|";
        }
        assertEquals("SD|HD|HD||4K UHD|", labels);
    }

    @Test
    public void subtitleColoursTakeTheirAlphaAndTheBorderRowsTheirTranslucentColour() throws Exception {
        // Expected results: alpha 128 on white gives 0x80FFFFFF, alpha 1 on red gives 0x01FF0000,
        // and transparent stays 0 even at alpha 255.
        Method compose = PlayerActivity.class.getDeclaredMethod("colorWithAlpha", int.class, int.class);
        compose.setAccessible(true);
        // The private method is called on a plain new PlayerActivity that has never been set up.
        PlayerActivity player = new PlayerActivity();
        assertEquals(0x80FFFFFF, compose.invoke(player, 128, Color.WHITE));
        assertEquals(0x01FF0000, compose.invoke(player, 1, Color.RED));
        assertEquals(0, compose.invoke(player, 255, Color.TRANSPARENT));
        SubtitleActivity settings = Robolectric.buildActivity(SubtitleActivity.class).setup().get();
        ShadowGradientDrawable box = shadowOf((GradientDrawable) settings.findViewById(R.id.subs_test).getBackground());
        String strokes = "";
        // Each pair picks a border colour and then its alpha row, and the preview's stroke colour
        // is read after each pair.
        for (int[] choice : new int[][] {{R.id.brblue, R.id.brtwentyfive}, {R.id.brblack, R.id.brfifty},
                {R.id.brred, R.id.brzero}, {R.id.broff, R.id.brhundred}}) {
            click(settings, choice);
            strokes += Integer.toHexString(box.getStrokeColor()) + " ";
        }
        // Blue at 25 gives 400000ff and black at 50 gives 80000000. Red at 0 and off at 100 both
        // give 0.
        assertEquals("400000ff 80000000 0 0 ", strokes);
    }

    @Test
    public void aColourAfterOffLeavesOnlyTheColourSelectedAndRaisedShadowsThePreview() throws Exception {
        SubtitleActivity settings = Robolectric.buildActivity(SubtitleActivity.class).setup().get();
        // Picking a colour after off deselects off, in both the background and border rows. None,
        // then raised, gives the preview top padding 2 and a shadow.
        click(settings, R.id.bgoff, R.id.bgred, R.id.broff, R.id.brred, R.id.none, R.id.raised);
        assertFalse(settings.findViewById(R.id.bgoff).isSelected());
        assertFalse(settings.findViewById(R.id.broff).isSelected());
        TextView preview = settings.findViewById(R.id.subs_test);
        assertEquals("2 true", preview.getPaddingTop() + " " + (preview.getShadowRadius() > 0));
    }
}
