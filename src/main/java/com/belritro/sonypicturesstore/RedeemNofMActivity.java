/*
 * Lets the user choose a fixed number of movies to redeem against a code, then posts that choice.
 * onCreate reads the "RedeemCode" extra and sets up the horizontal list and its adapter, then
 * loadRedemptions looks up the code's assets. On success, the adapter gets the movies and
 * updateHeader rewrites both header texts with the allowed count and the first asset's profile.
 * The redeem button compares the adapter's selection size with redeemCount and opens a
 * PopupActivity keyed by a reason number. onActivityResult sends the POST after a confirming
 * result, and the activity finishes with 101 after a successful post or 102 when popup 5 returns
 * 4.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.sonypicturesstore.adapters.RedeemAdapter;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ApiRequest.ApiResponse;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.RedemptionPostRequest;
import com.belritro.sonypicturesstore.network.request.RedemptionRequest;
import com.belritro.sonypicturesstore.network.request.RedemptionRequest.RedemptionResponse;
import com.belritro.ultra720.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemNofMActivity extends Activity implements View.OnClickListener {

    private RecyclerView movieRecycler;
    private RedeemAdapter adapter;
    /**
     * Taken from the lookup response's code value; onClick allows the redeem only when the
     * selection size equals it exactly.
     */
    public int redeemCount;
    private String redeemCode;
    private ArrayList<Movie> redemptionItems;
    /**
     * Profile of the first returned asset, spliced into the left header by insertText.
     */
    private String profile;
    private RedemptionRequest lookupRequest;
    private RedemptionPostRequest redeemRequest;

    /**
     * Edits the text already in the views, so the order matters: the count word goes in first, the
     * profile splice at offset 16 then works on that result, and the highlight covers the first
     * six characters of the final text. On the right side, setRedeemCount must run before
     * updateRightCount, which puts the selection size in front of the text setRedeemCount leaves.
     * A second call would edit the already-edited text again.
     */
    private void updateHeader(int movies, String profile) {
        TextView textView = (TextView) findViewById(R.id.redeem_nofm_header_left);

        updateLeftNumber(movies);
        insertText(profile);
        applyHighlight(textView);

        setRedeemCount(movies);
        updateRightCount();
    }

    /**
     * Colors characters 0 to 5 (the span end of 6 is exclusive) with the selected-item color; text
     * shorter than six characters makes setSpan throw IndexOutOfBoundsException.
     */
    private void applyHighlight(TextView tv) {
        Spannable spn = new SpannableString(tv.getText());
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sub_navigation_item_selected)), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spn);
    }

    /**
     * Builds the header from its first 16 characters, then the profile, then the text from offset
     * 15 onward; a header under 16 characters makes substring throw.
     */
    private void insertText(String profile) {
        TextView textView = (TextView) findViewById(R.id.redeem_nofm_header_left);

        String newheader = textView.getText().toString();
        newheader = newheader.substring(0, 16) + profile +  newheader.substring(15, newheader.length());

        textView.setText(newheader);

    }

    /**
     * Shows the spinner and queues the lookup for redeemCode; every callback hides the spinner
     * again. View changes are posted through runOnUiThread so they run on the main thread
     * whichever thread delivers the callback. Failure and error only hide the spinner and leave
     * the list empty, while no connection also opens popup 5.
     */
    private void loadRedemptions() {
        showLoading(true);

        redemptionItems = new ArrayList<>();
        lookupRequest = new RedemptionRequest(RedeemNofMActivity.this, redeemCode);
        lookupRequest.setListener(new ResponseListener() {
            @Override
            public void onNoConnection() {
                runOnUiThread(() -> showLoading(false));
                showPopup(5);
            }

            @Override
            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                runOnUiThread(() -> showLoading(false));
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                runOnUiThread(() -> showLoading(false));

                redemptionItems = ((RedemptionResponse) response).getAssets();
                // Needs at least one asset, because get(0) on an empty list throws.
                profile = redemptionItems.get(0).getProfile();
                redeemCount = ((RedemptionResponse) response).getCodeValue();

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The adapter gets its data before the header is updated, because
                        // updateRightCount reads adapter.selectedMovies; the change notification
                        // then redraws the list with the new movies.
                        adapter.setMovies(redemptionItems);
                        updateHeader(redeemCount, profile);
                        adapter.notifyDataSetChanged();

                        View parent = findViewById(R.id.redeem_fullscreen);
                        RecyclerView rv = parent.findViewById(R.id.movie_selection);
                        rv.requestFocus();

                    }
                });

            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                runOnUiThread(() -> showLoading(false));
            }
        });

        NetworkManager.getInstance().enqueue(lookupRequest);
    }

    /**
     * Inserts the number word after the first seven characters and keeps the text from offset 6
     * onward; a count outside 1 to 10 inserts nothing. A header under seven characters makes
     * substring throw.
     */
    private void updateLeftNumber(int movies) {
        int startPos = 7;
        int endPos = 0;

        TextView textView = (TextView) findViewById(R.id.redeem_nofm_header_left);

        String oldHeader = textView.getText().toString();
        endPos = startPos - 1;

        String newHeader = oldHeader.substring(0, startPos) + numberToWord(movies) + oldHeader.substring(endPos, oldHeader.length());
        textView.setText(newHeader);
    }

    /**
     * Spells 1 to 10 as lowercase words, so 3 gives "three"; 0, negatives and anything above 10,
     * such as 12, give the empty string.
     */
    private String numberToWord(int movies) {
        String ret = "";

        switch (movies) {
            case 1:
                ret = "one";
                break;
            case 2:
                ret = "two";
                break;
            case 3:
                ret = "three";
                break;
            case 4:
                ret = "four";
                break;
            case 5:
                ret = "five";
                break;
            case 6:
                ret = "six";
                break;
            case 7:
                ret = "seven";
                break;
            case 8:
                ret = "eight";
                break;
            case 9:
                ret = "nine";
                break;
            case 10:
                ret = "ten";
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Puts the current selection size in place of any leading digits. The regex splits off the
     * leading run of digits, and the last piece is the rest of the text, so "2 selected" with
     * three movies chosen becomes "3 selected". Text with no leading digits is kept whole after
     * the new number.
     */
    public void updateRightCount() {
        TextView textView = (TextView) findViewById(R.id.redeem_nofm_header_right);

        String oldHeader = textView.getText().toString();
        String endString = "";
        String[] numberCheck = oldHeader.split("^\\d*");

        if (numberCheck.length <= 0) {
            endString = numberCheck[0];
        } else if (numberCheck.length > 0) {
            endString = numberCheck[numberCheck.length - 1];
        }
        String newHeader = Integer.toString(adapter.selectedMovies.size());
        newHeader += endString;
        textView.setText(newHeader);
    }

    /**
     * Stores the count and rebuilds the right header as a space, the first two characters, a
     * space, the count, a space, then the text from offset 3 onward. For example, "ab cd" with 5
     * gives " ab 5 cd". Text under three characters makes substring throw.
     */
    public void setRedeemCount(int redeemCount) {
        this.redeemCount = redeemCount;

        TextView textView = (TextView) findViewById(R.id.redeem_nofm_header_right);
        String oldHeader = textView.getText().toString();

        String prefix = oldHeader.subSequence(0, 2).toString();
        String endString = oldHeader.substring(3, oldHeader.length());
        String newHeader = " " + prefix + " " + redeemCount + " " + endString;
        textView.setText(newHeader);

    }

    /**
     * Posts {"assets": [...]} with one object per movie holding asset_id, content_id and profile;
     * an item whose put throws is left out and the rest still go. Success returns result 101 with
     * completeIntent and finishes. Failure or error stays on screen with popup 6, and no
     * connection shows popup 5.
     */
    public void sendRedeemRequest(ArrayList<Movie> redemptionItems, final Intent completeIntent) {
        JSONObject redeemList = new JSONObject();

        JSONArray redemptionArray = new JSONArray();

        for (int i = 0; i < redemptionItems.size(); i++) {
            try {
                JSONObject itemObj = new JSONObject();
                itemObj.put("asset_id", redemptionItems.get(i).getAssetId());
                itemObj.put("content_id", redemptionItems.get(i).getContentId());
                itemObj.put("profile", redemptionItems.get(i).getProfile());

                redemptionArray.put(itemObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            redeemList.put("assets", redemptionArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This catch covers building and queueing the request; anything thrown there is only
        // printed.
        try {
            showLoading(true);
            redeemRequest = new RedemptionPostRequest(RedeemNofMActivity.this, redeemCode);
            redeemRequest.setBody(redeemList);
            redeemRequest.setListener(new ResponseListener() {
                @Override
                public void onNoConnection() {
                    runOnUiThread(() -> showLoading(false));
                    showPopup(5);
                }

                @Override
                public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                    runOnUiThread(() -> showLoading(false));
                    runOnUiThread(() -> showPopup(6));
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResponse response) {
                    runOnUiThread(() -> showLoading(false));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setResult(101, completeIntent);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(ApiRequest request, Exception exception) {
                    runOnUiThread(() -> showLoading(false));
                    runOnUiThread(() -> showPopup(6));
                }
            });

            NetworkManager.getInstance().enqueue(redeemRequest);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void showLoading(boolean show) {
        ProgressBar loadingProgress = findViewById(R.id.loading_spinner);

        if (show) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the reason both as the EXTRA_REQUEST_CODE extra and as the request code, so
     * onActivityResult can tell which popup returned.
     */
    public void showPopup(int popupReason) {
        Intent intent = new Intent(this, PopupActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE", popupReason);
        startActivityForResult(intent, popupReason);
    }

    /**
     * Only two pairs act: popup 4 answered with 1 posts the adapter's selection, which also
     * travels back to the caller under "RedemptionList", and popup 5 answered with 4 ends the
     * screen with 102. Every other pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == 1) {
                Intent completeIntent = new Intent();
                completeIntent.putExtra("RedemptionList", adapter.selectedMovies);

                sendRedeemRequest(adapter.selectedMovies, completeIntent);
            }
        } else if (requestCode == 5) {
            if (resultCode == 4) {
                setResult(102, new Intent());
                finish();
            }
        }
    }

    /**
     * The redeem button marks itself selected, then opens popup 8 when fewer than redeemCount
     * movies are chosen, popup 9 when more, and popup 4, whose confirmation sends the request,
     * only on an exact match.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.redeem_button) {
            findViewById(R.id.redeem_button).setSelected(true);
            if (adapter.selectedMovies.size() < redeemCount) {
                showPopup(8);
            } else if (adapter.selectedMovies.size() > redeemCount) {
                showPopup(9);
            } else {
                showPopup(4);
            }
        } else if (v.getId() == R.id.redeem_left_arrow) {
            // Each arrow hides the opposite arrow.
            View rArrow = findViewById(R.id.redeem_right_arrow);

            rArrow.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.redeem_right_arrow) {
            View lArrow = findViewById(R.id.redeem_left_arrow);

            if (redeemCount < 10) {
                lArrow.setVisibility(View.INVISIBLE);
            } else {
                lArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The adapter is created and attached before loadRedemptions, because the lookup's success
     * path and updateRightCount both read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redeem_nof_m);

        Intent i = getIntent();
        // Null when the launching intent has no "RedeemCode" extra; the value goes unchanged to
        // both the lookup and the post.
        redeemCode = i.getStringExtra("RedeemCode");

        findViewById(R.id.redeem_left_arrow).setOnClickListener(this);
        findViewById(R.id.redeem_right_arrow).setOnClickListener(this);
        findViewById(R.id.redeem_button).setOnClickListener(this);

        adapter = new RedeemAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RedeemNofMActivity.this, RecyclerView.HORIZONTAL, false);
        movieRecycler = (RecyclerView) findViewById(R.id.movie_selection);
        movieRecycler.setAdapter(adapter);
        movieRecycler.setLayoutManager(layoutManager);

        loadRedemptions();
    }
}
