/*
 * Plays the bundled loading video and, 4000 ms later, checks connectivity. With a network it opens
 * MainActivity and finishes; without one it shows popup 5, where result 3 closes the whole task
 * and result 4 replays the video and restarts the check. A static flag tracks whether a splash
 * instance is in the foreground, set in onCreate and onResume and cleared in onPause.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.VideoView;

import com.belritro.ultra720.R;

public class SplashActivity extends Activity {

    /**
     * Static, so it is shared by every instance in the process and readable through isForeground
     * without a reference to the activity.
     */
    private static boolean foreground = false;

    // Holds the one pending network check, so it can be replaced or dropped.
    private final Handler handler = new Handler();

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * EXTRA_FROM_SPLASH marks the popup as opened from this screen; the request code doubles as
     * the reason, as onActivityResult expects.
     */
    public void showPopup(int popupReason) {
        Intent intent = new Intent(this, PopupActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE", popupReason);
        intent.putExtra("EXTRA_FROM_SPLASH", true);
        startActivityForResult(intent, popupReason);
    }

    public void playSplashVideo() {
        VideoView splash = (VideoView) findViewById(R.id.splash_video);
        // Builds an android.resource URI from the package name and the raw resource id.
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.raw_app_loading_0);
        splash.setVideoURI(path);
        splash.start();

        // Clearing first means a replay, whether from popup result 4 or onRestart, restarts the
        // 4000 ms timer instead of queueing a second check.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkAvailable()) {
                    showPopup(5);
                } else {
                    // This method will be executed once the timer is over
                    // Start your app main activity
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(i);

                    // close this activity
                    finish();
                }
            }
        }, 4000);
    }

    /**
     * A null active network gives false; otherwise the result is true while that network is
     * connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == 3) {
                finishAndRemoveTask();
            } else if (resultCode == 4) {
                playSplashVideo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole task instead of returning to an earlier screen.
        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        foreground = true;
        playSplashVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving or closing drops the pending check; onRestart plays the splash again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playSplashVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

}
