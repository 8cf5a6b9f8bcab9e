/*
 * Runs device activation: it requests an activation code, shows the verification URL and user
 * code, then polls the activation status on a background thread. Polling ends when an access token
 * arrives, the code expires or the activity is destroyed. The code request's success callback
 * stores activationInfo and only then starts pollThread on the UI thread; the thread reads
 * activationInfo on every pass, so it must not start earlier. The volatile fields active,
 * lastStartTime and requestInFlight are shared by the poll thread, the network callbacks and
 * onDestroy. On success the token is saved and the result code is 1.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.ActivationCode;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ActivationCodeRequest;
import com.belritro.sonypicturesstore.network.request.ActivationStatusRequest;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.ultra720.R;

public class ActivationActivity extends Activity {
    /**
     * Filled by the code request's success callback; the poll thread dereferences it, so it must
     * be set before pollThread starts.
     */
    private ActivationCode activationInfo = null;
    /**
     * Keeps the poll loop running and is cleared on success, on expiry and in onDestroy. It is
     * volatile so the poll thread sees writes made on other threads.
     */
    private volatile boolean active = true;
    /**
     * Send time of the last status request in milliseconds; a value of 0 makes the next poll due
     * at once, because 0 plus the interval is already in the past.
     */
    private volatile long lastStartTime = 0;
    /**
     * Set while a status request is pending so that only one is sent at a time; every callback
     * clears it.
     */
    private volatile boolean requestInFlight = false;
    // Polls the activation status until a token arrives or the code expires.
    private Thread pollThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Taken once when the thread starts; expiry is counted from this moment.
            long currentTimeMillis = System.currentTimeMillis();
            while (true) {
                if (ActivationActivity.this.active) {
                    try {
                        // getExpiresIn is in seconds. Example: a value of 600 ends polling once
                        // more than 600000 ms have passed.
                        if (System.currentTimeMillis() - currentTimeMillis > ActivationActivity.this.activationInfo.getExpiresIn() * 1000) {
                            ActivationActivity.this.finish();
                            ActivationActivity.this.lastStartTime = 0L;
                            ActivationActivity.this.requestInFlight = false;
                            ActivationActivity.this.active = false;
                        }
                        // Waits in 100 ms steps until the interval has passed since the last send
                        // and no request is pending. Example: with interval 5 and the last send at
                        // T, the next send comes no earlier than T + 5000. This loop does not
                        // check active, so resetting lastStartTime and requestInFlight alongside
                        // active is what lets it exit.
                        while (true) {
                            if (ActivationActivity.this.lastStartTime + (ActivationActivity.this.activationInfo.getInterval() * 1000) <= System.currentTimeMillis() && !ActivationActivity.this.requestInFlight) {
                                break;
                            }
                            Thread.sleep(100L);
                        }
                        // active may have been cleared during the wait, in which case the thread
                        // returns without sending.
                        if (ActivationActivity.this.active) {
                            // Stamped before enqueueing, so the interval runs from the send and
                            // not from the reply.
                            ActivationActivity.this.lastStartTime = System.currentTimeMillis();
                            ActivationActivity.this.requestInFlight = true;
                            ActivationStatusRequest activationStatusRequest = new ActivationStatusRequest(ActivationActivity.this, ActivationActivity.this.activationInfo.getDeviceCode());
                            activationStatusRequest.setListener(new ResponseListener() {
                                @Override
                                public void onSuccess(ApiRequest apiRequest, ApiRequest.ApiResponse apiResponse) {
                                    String status = ((ActivationStatusRequest.ActivationStatusResponse) apiResponse).getStatus();
                                    String accessToken = ((ActivationStatusRequest.ActivationStatusResponse) apiResponse).getAccessToken();
                                    Log.d("ActivationActivity", "Activation Status: " + status);
                                    // A token means activation finished; result 1 is what
                                    // ExtrasActivity checks for after starting this screen.
                                    // Without a token only the status is logged, and the next poll
                                    // follows.
                                    if (accessToken != null) {
                                        SecureStore.saveAccessToken(ActivationActivity.this, accessToken);
                                        ActivationActivity.this.setResult(1);
                                        ActivationActivity.this.finish();
                                        ActivationActivity.this.lastStartTime = 0L;
                                        ActivationActivity.this.requestInFlight = false;
                                        ActivationActivity.this.active = false;
                                        return;
                                    }
                                    ActivationActivity.this.requestInFlight = false;
                                }

                                // Failures, errors and a lost connection only clear the flag, so
                                // the same device code is tried again after the next interval.
                                @Override
                                public void onFailure(ApiRequest apiRequest, int statusCode, ErrorResponse errorResponse) {
                                    ActivationActivity.this.requestInFlight = false;
                                }

                                @Override
                                public void onError(ApiRequest apiRequest, Exception exception) {
                                    ActivationActivity.this.requestInFlight = false;
                                }

                                @Override
                                public void onNoConnection() {
                                    ActivationActivity.this.requestInFlight = false;
                                }
                            });
                            NetworkManager.getInstance().enqueue(activationStatusRequest);
                        } else {
                            return;
                        }
                    } catch (InterruptedException e) {
                        // The interrupt is only logged; the loop goes on and checks active again.
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }
        }
    });

    private void showActivationUrl(String url) {
        // The text is prefix + url + suffix. With prefix length p and url length u, the spans
        // cover 0 to p, p to p+u and p+u to the end. Example: p = 10 and u = 20 give 0-10, 10-30
        // and 30-end.
        SpannableString spannableString = new SpannableString(getString(R.string.activation_url_1) + url + getString(R.string.activation_url_2));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activation_text_color)), 0, getString(R.string.activation_url_1).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activation_url_color)), getString(R.string.activation_url_1).length(), getString(R.string.activation_url_1).length() + url.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activation_text_color)), getString(R.string.activation_url_1).length() + url.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.activation_url_text)).setText(spannableString);
    }

    public void showLoading(boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Plays sound 1 before the default back handling finishes the activity.
        SoundManager.getInstance().play(1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_activation);
        // The spinner stays up until the code request ends, whatever the outcome.
        showLoading(true);
        ActivationCodeRequest activationCodeRequest = new ActivationCodeRequest(this);
        activationCodeRequest.setListener(new ResponseListener() {
            @Override
            public void onSuccess(ApiRequest apiRequest, ApiRequest.ApiResponse apiResponse) {
                // Assigned before the runnable is posted, so both the runnable and pollThread read
                // it already set.
                ActivationActivity.this.activationInfo = ((ActivationCodeRequest.ActivationCodeResponse) apiResponse).getActivationCode();
                ActivationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivationActivity.this.showLoading(false);
                        // The spaces padded around the URL fall inside the URL's coloured span.
                        ActivationActivity.this.showActivationUrl(" " + ActivationActivity.this.activationInfo.getVerificationUrl() + " ");
                        ((TextView) ActivationActivity.this.findViewById(R.id.activation_code_text)).setText(ActivationActivity.this.activationInfo.getUserCode());
                        // A Thread can be started only once; this line runs once per successful
                        // code request.
                        ActivationActivity.this.pollThread.start();
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest apiRequest, int statusCode, ErrorResponse errorResponse) {
                // On any failure only the spinner is hidden; no code is shown and polling never
                // starts.
                runOnUiThread(() -> showLoading(false));
            }

            @Override
            public void onError(ApiRequest apiRequest, Exception exception) {
                runOnUiThread(() -> showLoading(false));
            }

            @Override
            public void onNoConnection() {
                runOnUiThread(() -> showLoading(false));
            }
        });
        NetworkManager.getInstance().enqueue(activationCodeRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing lastStartTime and requestInFlight lets the poll thread's wait loop break, and
        // active = false then ends the thread.
        this.lastStartTime = 0L;
        this.requestInFlight = false;
        this.active = false;
    }
}
