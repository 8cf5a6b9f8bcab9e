/*
 * Shows a product's extras in a WebView running a bundled HTML page and drives that page through a
 * web message channel. When the page finishes loading, setupMessageChannel keeps one port and
 * hands the other to the page in an Initialize message; the page then sends plain string commands.
 * Queries about availability and sign-in get JSON replies, while other commands start playback,
 * the purchase flow, sign-out or closing. Purchase and activation screens report back through
 * onActivityResult, which refreshes entitlements and runs initializeCpe again. The product, the
 * signInChecked flag and the WebView are shared across these steps.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Offer;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementsRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.ultra720.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtrasActivity extends Activity {
    /**
     * Read from the intent in onCreate; a non-null asset is what counts as purchased when the page
     * asks for availability.
     */
    private Product product;
    /**
     * Set when the page asks isSignedIn. Nothing in this class sets it back to false, so once it
     * is set, later timeouts do nothing.
     */
    private boolean signInChecked = false;
    private WebView webView;
    /**
     * The app's end of the channel; it is replaced each time the bundled page finishes loading.
     */
    private WebMessagePort webMessagePort;

    private void initializeCpe() {
        // JSONObject.quote turns the extras id into an escaped JavaScript string literal for the
        // CPE constructor; the script then initializes the object and logs on success.
        this.webView.evaluateJavascript("javascript:extras = new CPE(" + JSONObject.quote(String.valueOf(this.product.getDetail().getTvExtrasId())) + ", 1, \"en\", null);\nextras.initialize(function () {\nlog(\"extras success\");\n});", null);
        // Gives up when the page has not asked for the sign-in state within 15 seconds.
        new AsyncTask<String, Void, String>() {
            // Sleeps 15 seconds off the UI thread; the returned string only serves to trigger
            // onPostExecute on the UI thread. Each initializeCpe call starts its own timer.
            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(15000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return "timeout";
            }

            // A plain helper, not an AsyncTask callback; it is reached only through onPostExecute.
            protected void onTimeout(String result) {
                if (!ExtrasActivity.this.signInChecked) {
                    ExtrasActivity.this.setResult(1);
                    ExtrasActivity.this.finish();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                onTimeout(result);
            }
        }.execute();
    }

    private void showPlaceholder(boolean show) {
        // The placeholder image and the spinner are always shown or hidden together.
        findViewById(R.id.placeholder_image).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.loading_spinner).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setupMessageChannel() {
        // createWebMessageChannel returns two linked ports. Port 0 stays here and receives the
        // page's messages, and port 1 is handed to the page at the end of this method.
        WebMessagePort[] ports = this.webView.createWebMessageChannel();
        this.webMessagePort = ports[0];
        this.webMessagePort.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                Log.e("ExtrasActivity", "onMessage: " + message.getData());
                // The page reports that it is ready, and only then is the CPE script run, since
                // that script constructs CPE inside the page.
                if (message.getData().equals("CPE initialized")) {
                    ExtrasActivity.this.initializeCpe();
                } else if (message.getData().equals("getAvailability")) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", "getAvailability");
                        // Only purchased varies, based on whether the product has an asset; every
                        // other flag is sent as false.
                        json.put("free", false);
                        json.put("rented", false);
                        json.put("purchased", ExtrasActivity.this.product.getAsset() != null);
                        json.put("availableForRent", false);
                        json.put("availableForPurchase", false);
                        ExtrasActivity.this.webView.postWebMessage(new WebMessage(json.toString()), Uri.EMPTY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.getData().equals("isSignedIn")) {
                    ExtrasActivity.this.signInChecked = true;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("type", "isSignedIn");
                        // Signed in means an access token is stored.
                        json.put("isSignedIn", SecureStore.getAccessToken() != null);
                        json.put("username", "test");
                        ExtrasActivity.this.webView.postWebMessage(new WebMessage(json.toString()), Uri.EMPTY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.getData().startsWith("playerInitialize-")) {
                    // Expects "playerInitialize-<target>", with the target being "movie",
                    // "trailer" or a URL. Everything after the first dash is the target.
                    String[] parts = message.getData().split("-", 2);
                    Intent intent = new Intent(ExtrasActivity.this, PlayerActivity.class);
                    intent.putExtra("PRODUCT", ExtrasActivity.this.product);
                    if ("movie".equals(parts[1])) {
                        intent.putExtra("PLAYBACK_STATE", ProductDetail.PlaybackType.PLAYBACK_MOVIE);
                    } else if ("trailer".equals(parts[1])) {
                        intent.putExtra("PLAYBACK_STATE", ProductDetail.PlaybackType.PLAYBACK_TRAILER);
                    } else {
                        intent.putExtra("CONTENT_OTHER_URL", parts[1]);
                        intent.putExtra("PLAYBACK_STATE", ProductDetail.PlaybackType.PLAYBACK_OTHER);
                    }
                    // Opened with request code 1, which onActivityResult does not match, so
                    // returning from the player ends in initializeCpe.
                    ExtrasActivity.this.startActivityForResult(intent, 1);
                } else if (message.getData().equals("signIn")) {
                    // signIn needs no handling here
                } else {
                    if (message.getData().equals("signOut")) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("type", "signOut");
                            ExtrasActivity.this.webView.postWebMessage(new WebMessage(json.toString()), Uri.EMPTY);
                            // The stored token is cleared after the page has been told about the
                            // sign-out.
                            SecureStore.saveAccessToken(ExtrasActivity.this, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (message.getData().equals("terminate")) {
                        ExtrasActivity.this.finish();
                    } else if (message.getData().equals("show")) {
                        // The page sends show when its content is ready, and that hides the
                        // placeholder and spinner.
                        ExtrasActivity.this.showPlaceholder(false);
                    } else if (message.getData().equals("purchase")) {
                        ExtrasActivity.this.launchPurchase();
                    }
                }
            }
        });
        try {
            JSONObject json = new JSONObject();
            json.put("type", "Initialize");
            // Posting a WebMessage that carries ports[1] transfers that port to the page, which
            // completes the channel.
            this.webView.postWebMessage(new WebMessage(json.toString(), new WebMessagePort[]{ports[1]}), Uri.EMPTY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens purchase confirmation only for the first offer that has Ultra and is named UHD; with
     * no such offer, nothing happens. The placeholder and spinner are shown while the purchase
     * flow runs.
     */
    private void launchPurchase() {
        for (Offer offer : this.product.getDetail().getOffers()) {
            if (offer.hasUltra() && offer.getName().equals("UHD")) {
                Intent intent = new Intent(this, PurchaseConfirmationActivity.class);
                intent.putExtra("PRODUCT", this.product);
                intent.putExtra("PRODUCT_IS_RENTAL", false);
                startActivityForResult(intent, 40);
                showPlaceholder(true);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 40 is purchase confirmation, 50 the thanks screen and 201 activation. Example:
        // request 40 with result 103 skips the inner branches and ends in initializeCpe, as does
        // any result not matched below.
        if (requestCode == 40) {
            if (resultCode != 103) {
                if (resultCode == 104) {
                    // Result 104 moves on to the thanks screen, taking the product from the
                    // returned intent.
                    Intent thanksIntent = new Intent(this, PurchaseThanksActivity.class);
                    thanksIntent.putExtra("PRODUCT", intent.getSerializableExtra("PRODUCT"));
                    thanksIntent.putExtra("PRODUCT_IS_RENTAL", false);
                    startActivityForResult(thanksIntent, 50);
                    return;
                } else if (resultCode == 2) {
                    // Result 2 starts activation; ActivationActivity returns result 1 after saving
                    // a token.
                    startActivityForResult(new Intent(this, ActivationActivity.class), 201);
                    return;
                }
            }
        } else if (requestCode == 50) {
            // When the thanks screen returns 103, the page is told of the purchase and
            // entitlements are fetched again before CPE is re-initialized.
            if (resultCode == 103) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", "purchase");
                    this.webView.postWebMessage(new WebMessage(json.toString()), Uri.EMPTY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EntitlementsRequest entitlementsRequest = new EntitlementsRequest(this, this.product.getDetailsUrl());
                entitlementsRequest.setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest, final ApiRequest.ApiResponse apiResponse) {
                        // The asset update and initializeCpe are posted to the UI thread because
                        // the WebView must be used from that thread.
                        ExtrasActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExtrasActivity.this.product.setAsset(((EntitlementsRequest.EntitlementsResponse) apiResponse).getEntitlements());
                                ExtrasActivity.this.initializeCpe();
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, int statusCode, ErrorResponse errorResponse) {
                        // Any failure to refresh entitlements closes this screen with result 1.
                        ExtrasActivity.this.setResult(1);
                        ExtrasActivity.this.finish();
                    }

                    @Override
                    public void onError(ApiRequest apiRequest, Exception exception) {
                        ExtrasActivity.this.setResult(1);
                        ExtrasActivity.this.finish();
                    }

                    @Override
                    public void onNoConnection() {
                        ExtrasActivity.this.setResult(1);
                        ExtrasActivity.this.finish();
                    }
                });
                NetworkManager.getInstance().enqueue(entitlementsRequest);
                return;
            }
        } else if (requestCode == 201 && resultCode == 1) {
            // After a successful activation, the fresh entitlements decide the next step: no asset
            // leads straight to the purchase flow, otherwise the extras start.
            EntitlementsRequest entitlementsRequest = new EntitlementsRequest(this, this.product.getDetailsUrl());
            entitlementsRequest.setListener(new ResponseListener() {
                @Override
                public void onSuccess(ApiRequest apiRequest, final ApiRequest.ApiResponse apiResponse) {
                    ExtrasActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtrasActivity.this.product.setAsset(((EntitlementsRequest.EntitlementsResponse) apiResponse).getEntitlements());
                            if (ExtrasActivity.this.product.getAsset() == null) {
                                ExtrasActivity.this.launchPurchase();
                            } else {
                                ExtrasActivity.this.initializeCpe();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(ApiRequest apiRequest, int statusCode, ErrorResponse errorResponse) {
                    ExtrasActivity.this.setResult(1);
                    ExtrasActivity.this.finish();
                }

                @Override
                public void onError(ApiRequest apiRequest, Exception exception) {
                    ExtrasActivity.this.setResult(1);
                    ExtrasActivity.this.finish();
                }

                @Override
                public void onNoConnection() {
                    ExtrasActivity.this.setResult(1);
                    ExtrasActivity.this.finish();
                }
            });
            NetworkManager.getInstance().enqueue(entitlementsRequest);
            return;
        }
        // Every case that did not return above, including the player's request code 1, re-runs the
        // CPE set-up.
        initializeCpe();
    }

    @Override
    public void onBackPressed() {
        SoundManager.getInstance().play(1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_extras);
        // The product arrives as a serialized Product under the key EXTRA_PRODUCT_ID.
        this.product = (Product) getIntent().getSerializableExtra("EXTRA_PRODUCT_ID");
        this.webView = (WebView) findViewById(R.id.extras_webview);
        // JavaScript is needed both by the page and by the CPE script run through
        // evaluateJavascript.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // A wide viewport with overview mode lays the page out to fit the view's width.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        WebView.setWebContentsDebuggingEnabled(true);
        // Lets the local page load further file URLs.
        this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        this.webView.setWebViewClient(new ExtrasWebViewClient());
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                Log.e("test", "onKey: " + keyCode + ", " + keyEvent.getAction());
                // Returning false leaves key handling to the WebView; the listener only logs.
                return false;
            }
        });
        // The message channel is set up in onPageFinished once this page has loaded, not here.
        this.webView.loadUrl("file:///android_asset/extras.html");
    }

    private class ExtrasWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        private ExtrasWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page load; only the app's own page gets a fresh channel.
            if ("file:///android_asset/extras.html".equals(url)) {
                ExtrasActivity.this.setupMessageChannel();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d("ExtrasActivity", "onReceivedSslError");
        }
    }
}
