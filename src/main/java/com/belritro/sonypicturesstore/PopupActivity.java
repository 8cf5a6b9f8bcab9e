/*
 * Shows one of several dialogs chosen by the integer extra EXTRA_REQUEST_CODE, and reports the
 * button the user pressed back to the caller as a result code. onCreate first inflates the
 * two-button popup layout and wires both buttons. Each code then fills in the title, message and
 * button labels, or swaps in the network error layout with close and retry buttons. onClick maps
 * the pressed view to a result from 1 to 4 and then finishes. The caller reads that number in
 * onActivityResult. For the login popup that PurchaseConfirmationActivity opens, the left button
 * means yes.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

public class PopupActivity extends Activity implements View.OnClickListener {

	/**
	 * Read once from EXTRA_FROM_SPLASH in onCreate; onClick uses it only to decide how the retry
	 * button behaves.
	 */
	public boolean fromSplash = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        fromSplash = getIntent().getBooleanExtra("EXTRA_FROM_SPLASH", false);
        
        // These listeners belong to the popup layout; branches that later call setContentView
        // replace these views, so only the listeners they set themselves stay active.
        findViewById(R.id.popup_button_left).setOnClickListener(this);
        findViewById(R.id.popup_button_right).setOnClickListener(this);
        
    	// A missing extra falls back to 1, the exit confirmation. A code matched by no branch
    	// leaves the layout with whatever text it declares.
    	final int requestCode = getIntent().getIntExtra("EXTRA_REQUEST_CODE", 1);

        if (requestCode == 1) {
            ((TextView) findViewById(R.id.popup_message)).setText(getString(R.string.popup_message_exit));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_cancel));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_button_close));
            // Focus starts on the close button, so pressing select right away returns result 2.
            findViewById(R.id.popup_button_right).requestFocus();
        } else if (requestCode == 2) {
            ((TextView) findViewById(R.id.popup_message)).setText(getString(R.string.popup_message_login));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_yes));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_button_no));
        } else if (requestCode == 3) {
        	findViewById(R.id.popup_title).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.popup_title)).setText(getString(R.string.popup_title_logout));
            ((TextView) findViewById(R.id.popup_message)).setText(getString(R.string.popup_message_logout));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_cancel));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_button_log_out));
        } else if (requestCode == 4) {
        	findViewById(R.id.popup_title).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.popup_title)).setText(getString(R.string.popup_message_redeem_nofm));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_yes));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_button_continue_browse));
        } else if (requestCode == 10) {
        	
        	// Clears the container background for the purchase success popup, which adds a
        	// thumbnail to the usual message and buttons.
        	findViewById(R.id.popup_container).setBackground(null);
        	
        	// Title, price and thumbnail come only from extras on this intent. Title and price
        	// fill the two format arguments of the success message in that order.
        	final String contentTitle = getIntent().getStringExtra("EXTRA_CONTENT_TITLE");
            final String contentPrice = getIntent().getStringExtra("EXTRA_CONTENT_TOTAL_PRICE");
            final String thumbnailUrl = getIntent().getStringExtra("EXTRA_CONTENT_THUMBAIL_URL");
            ImageLoader.load((ImageView) findViewById(R.id.popup_thumbnail), thumbnailUrl);
            findViewById(R.id.popup_thumbnail).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.popup_message)).setText(getString(R.string.popup_message_purchase_success_body, contentTitle, contentPrice));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_message_purchase_continue_watching));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_message_purchase_back));
        } else if (requestCode == 11) {
        	
        	// Plays sound id 3, the same id every error branch here uses, before the error layout
        	// replaces the popup.
        	SoundManager.getInstance().play(3);
        	
        	// From here the views are those of the network error layout, so the popup buttons and
        	// their listeners from above are gone.
        	setContentView(R.layout.error_general_network);
            ((TextView) findViewById(R.id.popup_error_description)).setText(getString(R.string.popup_message_purchase_error));
            // With retry hidden, close is the only way out, and it yields result 3.
            findViewById(R.id.retry_button).setVisibility(View.GONE);
            findViewById(R.id.close_button).setOnClickListener(this);
        } else if (requestCode == 12) {
        	
        	SoundManager.getInstance().play(3);
        	
        	setContentView(R.layout.error_general_network);
            ((TextView) findViewById(R.id.popup_error_description)).setText(getString(R.string.popup_message_payment_method_error));
            findViewById(R.id.retry_button).setVisibility(View.GONE);
            findViewById(R.id.close_button).setOnClickListener(this);
        } else if (requestCode == 8) {
        	findViewById(R.id.popup_title).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.popup_title)).setText(getString(R.string.popup_message_redeem_min));
        	((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_ok));
            // Single-button variant: hiding the right button leaves OK, which returns result 1.
            findViewById(R.id.popup_button_right).setVisibility(View.GONE);
        } else if (requestCode == 9) {
        	findViewById(R.id.popup_title).setVisibility(View.VISIBLE);
        	((TextView) findViewById(R.id.popup_title)).setText(getString(R.string.popup_message_redeem_max));
        	((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_ok));
            findViewById(R.id.popup_button_right).setVisibility(View.GONE);
        } else if (requestCode == 5) {
        	
        	if (SoundManager.getInstance() == null) {
        		SoundManager.getInstance().load(this);
        	}
        	SoundManager.getInstance().play(3);
        	
        	// Connection, general and playback errors keep retry visible. Retry returns result 4,
        	// or restarts the splash screen as onClick describes.
        	setContentView(R.layout.error_general_network);
            ((TextView) findViewById(R.id.popup_error_description)).setText(R.string.popup_message_connection_error);
            findViewById(R.id.close_button).setOnClickListener(this);
            findViewById(R.id.retry_button).setOnClickListener(this);
        } else if (requestCode == 6) {
        	
        	SoundManager.getInstance().play(3);
        	
        	setContentView(R.layout.error_general_network);
            ((TextView) findViewById(R.id.popup_error_description)).setText(R.string.popup_message_general_error);
            findViewById(R.id.close_button).setOnClickListener(this);
            findViewById(R.id.retry_button).setOnClickListener(this);
        } else if (requestCode == 7) {
        	
        	SoundManager.getInstance().play(3);
        	
        	setContentView(R.layout.error_general_network);
            ((TextView) findViewById(R.id.popup_error_description)).setText(R.string.popup_message_playback_error);
            findViewById(R.id.close_button).setOnClickListener(this);
            findViewById(R.id.retry_button).setOnClickListener(this);
        } else if (requestCode == 13) {
            ((TextView) findViewById(R.id.popup_message)).setText(getString(R.string.popup_message_preview_login));
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_yes));
            ((TextView) findViewById(R.id.popup_button_right)).setText(getString(R.string.popup_button_no));
        } else if (requestCode == 14) {
        	
        	// Unlike the error-layout branches, codes 14 and 15 keep the popup layout and just
        	// hide the right button after the sound.
        	SoundManager.getInstance().play(3);
        	
        	((TextView) findViewById(R.id.popup_message)).setText(R.string.popup_message_playback_unavailable);
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_ok));
            findViewById(R.id.popup_button_right).setVisibility(View.GONE);
        } else if (requestCode == 15) {
        	
        	SoundManager.getInstance().play(3);
        	
        	((TextView) findViewById(R.id.popup_message)).setText(R.string.popup_message_non_sps);
            ((TextView) findViewById(R.id.popup_button_left)).setText(getString(R.string.popup_button_ok));
            findViewById(R.id.popup_button_right).setVisibility(View.GONE);
        }
    }

    /**
     * The result code depends only on which view was clicked, not on the request code: left gives
     * 1, right 2, close 3, and retry 4. The caller has to know which layout it asked for to read
     * the number.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.popup_button_left) {
            setResult(1);
        } else if (v.getId() == R.id.popup_button_right) {
            setResult(2);
        } else if (v.getId() == R.id.close_button) {
        	setResult(3);
        } else if (v.getId() == R.id.retry_button) {
        	// If this popup was opened from the splash screen and that screen is no longer in the
        	// foreground, no result is set. A new SplashActivity is started instead, and finishing
        	// returns the default canceled result.
        	if (fromSplash) {
        		if (SplashActivity.isForeground()) {
        			setResult(4);
        		} else {
        			final Intent i = new Intent(this, SplashActivity.class);
            		startActivity(i);
        		}
        	} else {
        		setResult(4);
        	}
        }

        // Every click ends the popup, whatever branch ran above.
        finish();
    }

    /**
     * Left empty so the back key cannot dismiss the popup; the user must pick a button, so the
     * caller always gets one of the codes above.
     */
    @Override
    public void onBackPressed() {

    }
}
