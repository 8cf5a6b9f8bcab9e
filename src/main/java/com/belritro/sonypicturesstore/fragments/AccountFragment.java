/*
 * Shows the signed-in user's account page. onCreateView inflates the layout, turns the spinner on
 * and enqueues a UserRequest. On success the listener stores the returned account and posts
 * bindViews to the UI thread to fill in the welcome, highlight, disclaimer and username text. The
 * no-connection, failure and error callbacks all hide the spinner and open the popup with request
 * code 5, whose result onActivityResult handles. The logout button plays a sound when it gains
 * focus and asks MainActivity for popup 3 when clicked.
 */
package com.belritro.sonypicturesstore.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.PopupActivity;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Account;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ApiRequest.ApiResponse;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.UserRequest;
import com.belritro.sonypicturesstore.network.request.UserRequest.UserResponse;
import com.belritro.ultra720.R;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the UserRequest succeeds, and bindViews reads it, so bindViews may only run after
     * onSuccess has assigned it.
     */
    private Account account;


    /**
     * Uses append on the welcome text, so it expects a freshly inflated view; binding the same
     * view twice would add the name again.
     */
    private void bindViews(View v) {

        // Set welcome TextView to "welcome + name"
        TextView welcomeView = (TextView)v.findViewById(R.id.welcome_name);
        // The space separates the layout's welcome wording from the first name.
        welcomeView.append(" ");
        welcomeView.append(account.getFirstName());

        // Set highlighted sub heading TextView
        TextView addInfoView = (TextView)v.findViewById(R.id.add_info);

        Spannable addInfoSpan = new SpannableString(addInfoView.getText());
        // Colours from fixed character offset 54 to the end of the text, so the layout string must
        // be at least 54 characters long; for an 80-character string, characters 54 to 79 are
        // highlighted.
        addInfoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.account_text_highlight)), 54, addInfoView.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        addInfoView.setText(addInfoSpan);

        // Set the disclaimer
        TextView disclaimer = (TextView)v.findViewById(R.id.account_disclaimer);
        String disText = disclaimer.getText().toString();
        // Splices the email in at fixed offset 94. For a 100-character text the result is the
        // first 94 characters, a space, the email, a space, the last 6 characters and a closing
        // period. The text must hold at least 94 characters.
        String formattedDis = disText.substring(0, 94) + " " + account.getEmail() + " " + disText.substring(94, disText.length()) + ".";
        disclaimer.setText(formattedDis);

        // Set username TextView
        TextView username = (TextView)v.findViewById(R.id.login_username);
        username.setText(account.getEmail());
    }

    /**
     * Posted through runOnUiThread to match hideProgress, which each listener callback calls to
     * turn the spinner off again.
     */
    private void showProgress() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMainActivity().setLoading(true);
            }
        });
    }

    /**
     * The same code goes into the extra and into startActivityForResult, so the popup and
     * onActivityResult see the same value.
     */
    public void launchPopup(int requestCode) {
        // A request failing after the page was left has no host to show the popup on.
        if (getActivity() == null) return;
        Intent popup = new Intent(getActivity(), PopupActivity.class);
        popup.putExtra("EXTRA_REQUEST_CODE", requestCode);

        startActivityForResult(popup, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 5 is the popup launched on every failed UserRequest while the page is
        // shown. Result 3 exits the app, 4 reloads, and anything else is ignored.
        if(requestCode == 5) {

            if(resultCode == 3) {
                getMainActivity().finish();
            } else if(resultCode == 4) {
                getMainActivity().showAccount();
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // Set up logout button
        view.findViewById(R.id.logout_button).setOnClickListener(this);
        // Left focus goes to whichever sub-navigation item is selected when the view is inflated;
        // it is not updated later.
        view.findViewById(R.id.logout_button).setNextFocusLeftId(getMainActivity().getSelectedSubNavId());


        view.findViewById(R.id.logout_button).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    SoundManager.getInstance().play(5);
                }
            }
        });

        // The spinner is turned on before the request is enqueued, so every callback has something
        // to hide.
        showProgress();

        // Do UserRequest to fill in details
        UserRequest request = new UserRequest(getActivity());
        request.setListener(new ResponseListener() {
            @Override
            public void onNoConnection() {
                hideProgress();

                launchPopup(5);
            }

            @Override
            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                hideProgress();

                launchPopup(5);
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                hideProgress();

                // Assigned before the UI post, so the posted runnable's bindViews finds the
                // account set.
                account = ((UserResponse)response).getUser();

                // With no activity the account is still stored, but no views are bound.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page may be left between the post and this run.
                        if (getView() == null) return;
                        // Once the details arrive, focus moves to the logout button.
                        getView().findViewById(R.id.logout_button).requestFocus();
                        bindViews(getView());
                    }
                });
            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();

                launchPopup(5);
            }
        });

        // Enqueuing returns at once; until onSuccess runs, the view keeps the layout's unfilled
        // text.
        NetworkManager.getInstance().enqueue(request);

        return view;
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.logout_button) {
            SoundManager.getInstance().play(2);
            getMainActivity().showPopup(3);
        }
    }
}
