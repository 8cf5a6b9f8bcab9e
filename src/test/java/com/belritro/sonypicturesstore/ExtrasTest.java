/*
 * Checks ExtrasActivity, which loads a bundled extras page into a WebView and talks with it over a
 * WebMessagePort. The page's script never runs here, so openExtras wraps the WebView's provider to
 * record each message the app posts to the page and to keep the port sent with Initialize. Tests
 * then post the page's commands on that port and read the app's latest message from toPage.
 * AsyncTask work is diverted into timeouts, so the page's 15 s wait runs only when a test starts
 * it. Each test is signed in to an account that owns Quantum Harbor.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.ultra720.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The test takes the page's side: Robolectric's WebView runs no JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest extends App {
    private ExtrasActivity extras;
    /**
     * The page's end of the channel, taken from the first message the app posts that carries
     * ports.
     */
    private WebMessagePort page;
    /**
     * Each message the app posts to the page's main frame, in order; send returns the last one.
     */
    private final List<String> toPage = new ArrayList<>();
    /**
     * AsyncTask runnables that the overridden executor keeps instead of running.
     */
    private final List<Runnable> timeouts = new ArrayList<>();

    @Override
    protected String account() {
        return "avery.quill@example.com";
    }

    private View find(View view, String text) {
        // Matches the whole text only, and returns the first match in tree order, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens Quantum Harbor's details, presses EXTRAS, loads the page and takes its end of the channel. */
    private void openExtras() throws Exception {
        // Details are opened for a product built from only an id, a title and a details URL, with
        // no tile involved.
        main.openProductDetails(new Product(new JSONObject("{\"product_id\": 1001, \"title\": \"Quantum Harbor\","
                + " \"details_url\": \"/store/movie/1001\"}")), MainActivity.NavSection.MAIN_NAV_TO_DETAILS);
        // The EXTRAS label's parent is the view that takes the click, and the extras screen is
        // started for a result.
        App.settle();
        ((View) find(main.getWindow().getDecorView(), "EXTRAS").getParent()).performClick();
        assertEquals(401, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        extras = App.follow(main);
        WebView web = extras.findViewById(R.id.extras_webview);
        assertEquals("file:///android_asset/extras.html", shadowOf(web).getLastLoadedUrl());
        // What the app posts to the page's window is kept; the page's port comes in "Initialize".
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        // Each call still goes to the original provider; postMessageToMainFrame is only recorded
        // on the way.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postMessageToMainFrame")) {
                        toPage.add(((WebMessage) args[0]).getData());
                        if (((WebMessage) args[0]).getPorts() != null)
                            page = ((WebMessage) args[0]).getPorts()[0];
                    }
                    return method.invoke(engine, args);
                }));
        // The test reports the page as finished itself, and this makes the app post Initialize
        // together with the page's port.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"type\":\"Initialize\"}", toPage.get(0));
        // From here on, AsyncTask work is kept in timeouts instead of run, so the page's wait
        // stays pending until timeoutPasses.
        ShadowPausedAsyncTask.overrideExecutor(timeouts::add);
        send("CPE initialized");
        // The script that builds CPE carries the product's id, 1001, inside its extras id.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("new CPE(\"EXT-1001\", 1, \"en\", null)"));
    }

    private String send(String command) {
        page.postMessage(new WebMessage(command));
        // This is the app's reply only if the command produced one; otherwise it is whatever the
        // app posted before.
        return toPage.get(toPage.size() - 1);
    }

    /** The extras page's 15 s wait ends at once: its sleep is interrupted, which it takes as the time being up. */
    private void timeoutPasses() {
        Thread wait = new Thread(timeouts.remove(0));
        wait.start();
        wait.interrupt();
        // Waits for the thread to end; settle then also runs what it posted to the UI thread.
        App.settle(() -> !wait.isAlive());
    }

    @Test
    public void theAppAnswersThePageAndStartsPlayerAndPurchase() throws Exception {
        openExtras();
        assertEquals("{\"type\":\"isSignedIn\",\"isSignedIn\":true,\"username\":\"test\"}", send("isSignedIn"));
        JSONObject availability = new JSONObject(send("getAvailability"));
        assertTrue(availability.getBoolean("purchased"));
        assertFalse(availability.getBoolean("availableForPurchase"));
        // The page has already talked to the app, so the expired wait leaves the screen open.
        timeoutPasses();
        assertFalse(extras.isFinishing());

        // With "-trailer" the command starts the trailer, and with "-" followed by a URL it plays
        // that URL. With no suffix it starts nothing.
        send("playerInitialize-trailer");
        Intent player = shadowOf(extras).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(ProductDetail.PlaybackType.PLAYBACK_TRAILER, player.getSerializableExtra("PLAYBACK_STATE"));
        send("playerInitialize-https://clips.example/extra-behind-the-scenes.mpd");
        assertEquals("https://clips.example/extra-behind-the-scenes.mpd",
                shadowOf(extras).getNextStartedActivity().getStringExtra("CONTENT_OTHER_URL"));
        send("playerInitialize");
        assertNull(shadowOf(extras).getNextStartedActivity());

        send("purchase");
        Intent purchase = shadowOf(extras).getNextStartedActivity();
        assertEquals(PurchaseConfirmationActivity.class.getName(), purchase.getComponent().getClassName());
        // getBooleanExtra defaults to true, so this passes only if the extra is set to false.
        assertFalse(purchase.getBooleanExtra("PRODUCT_IS_RENTAL", true));
        // The placeholder image stays visible until the page sends show.
        assertEquals(View.VISIBLE, extras.findViewById(R.id.placeholder_image).getVisibility());
        send("show");
        assertEquals(View.GONE, extras.findViewById(R.id.placeholder_image).getVisibility());

        // signOut is passed on to the page, and isSignedIn then reports false.
        assertEquals("{\"type\":\"signOut\"}", send("signOut"));
        assertTrue(send("isSignedIn").contains("\"isSignedIn\":false"));
        send("terminate");
        assertTrue(extras.isFinishing());
    }

    @Test
    public void aRemotePageLoadedInTheViewGetsNoChannel() throws Exception {
        openExtras();
        WebView web = extras.findViewById(R.id.extras_webview);
        int posted = toPage.size();
        // A page that is not the bundled asset gets no Initialize, so finishing it posts nothing
        // to the page.
        web.loadUrl("https://clips.example/about.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(posted, toPage.size());
    }

    @Test
    public void noAnswerFromThePageWithin15sClosesWithResult1AndPopup5() throws Exception {
        openExtras();
        timeoutPasses();
        assertTrue(extras.isFinishing());
        // The screen closes with result code 1. Handing that result to MainActivity starts popup
        // 5.
        assertEquals(1, shadowOf(extras).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, ExtrasActivity.class), 1, null);
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
    }
}
