/*
 * Collects a redemption code through an on-screen keyboard, mirrors each typed character into one
 * of sixteen boxes, and runs a two-step exchange with the server when the code is submitted.
 * submit first looks the code up. On success the response type decides the next step: the returned
 * assets are posted back with the code through redeemAssets, or the main activity opens its n_of_m
 * selection for the code. A successful post hands the same assets to the main activity to show.
 * Failures clear the code and reveal the redeem error view, and a lost connection opens popup 5,
 * whose result 4 resubmits the stored code.
 */
package com.belritro.sonypicturesstore.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.MainActivity;
import com.belritro.sonypicturesstore.PopupActivity;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.RedemptionPostRequest;
import com.belritro.sonypicturesstore.network.request.RedemptionRequest;
import com.belritro.sonypicturesstore.views.Keyboard;
import com.belritro.sonypicturesstore.views.KeyboardListener;
import com.belritro.ultra720.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment extends BaseFragment implements KeyboardListener {

  /**
   * Digit boxes in display order, filled in onCreateView; onTextChanged writes character i of the
   * code into the box at index i.
   */
  private List<TextView> boxes = new ArrayList<>();
  private Keyboard keyboard;
  /**
   * Code as last reported by the keyboard; submit and redeemAssets read it, and clear resets it to
   * empty.
   */
  private String redeemCode;
  private boolean enabled = true;

  /**
   * Builds a body of the form {"assets": [{asset_id, content_id, profile}, ...]} from the
   * looked-up assets and posts it with the stored code. A JSON error on one asset drops only that
   * asset from the cart, and the remaining entries are still sent. On success the same asset list
   * passed in, not anything read from the response, goes to the main activity's redemption screen.
   */
  private void redeemAssets(ArrayList<Movie> assets) {
    JSONArray shoppingCart = new JSONArray();
    JSONObject jsonObject = new JSONObject();

    for (int i = 0; i < assets.size(); i++) {
      try {
        JSONObject asset = new JSONObject();
        asset.put("asset_id", assets.get(i).getAssetId());
        asset.put("content_id", assets.get(i).getContentId());
        asset.put("profile", assets.get(i).getProfile());
        shoppingCart.put(asset);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    try {
      jsonObject.put("assets", shoppingCart);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      // Loading is turned on before the request is built, and every listener branch below calls
      // hideProgress.
      showLoading();
      RedemptionPostRequest redemptionPostRequest =
          new RedemptionPostRequest(getContext(), redeemCode);
      redemptionPostRequest.setBody(jsonObject);
      redemptionPostRequest.setListener(new ResponseListener() {
        @Override public void onNoConnection() {
          hideProgress();
          // Request code 5 routes the popup result back to onActivityResult, where result 4 calls
          // submit, which repeats the lookup rather than this post.
          openPopup(5);
        }

        @Override public void onFailure(ApiRequest request, int statusCode,
            ErrorResponse errorResponse) {
          hideProgress();
          clear();
          // The host can be gone when the answer arrives, and the null check skips the error view
          // then; runOnUiThread makes the view change happen on the UI thread whatever thread
          // calls the listener.
          if (getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              getMainActivity().findViewById(R.id.redeem_error).setVisibility(View.VISIBLE);
            }
          });
        }

        @Override
        public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
          hideProgress();
          if (getMainActivity() != null) {
            getMainActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                getMainActivity().showRedemptions(assets);
              }
            });
          }
        }

        @Override public void onError(ApiRequest request, Exception e) {
          hideProgress();
          clear();
          if (getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              getMainActivity().findViewById(R.id.redeem_error).setVisibility(View.VISIBLE);
            }
          });
        }
      });
      // Any exception while building or queuing the request is printed and otherwise ignored.
      NetworkManager.getInstance().enqueue(redemptionPostRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posted through runOnUiThread, so it works when called from a network callback (redeemAssets
   * from onSuccess) as well as from a click.
   */
  private void showLoading() {
    getMainActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        getMainActivity().setLoading(true);
      }
    });
  }

  public void openPopup(int requestCode) {
    // A request failing after the page was left has no host to show the popup on.
    if (getActivity() == null) return;
    Intent intent = new Intent(getActivity(), PopupActivity.class);
    // The request code is sent both as an extra and as the result key, so onActivityResult can
    // tell which popup closed.
    intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
    startActivityForResult(intent, requestCode);
  }

  /**
   * Text longer than the box count leaves the boxes untouched but still replaces the code. For
   * "AB12", boxes 0-3 each get one character and boxes 4-15 are emptied, so deleting a character
   * blanks its box.
   */
  @Override public void onTextChanged(String text) {
    if (text.length() <= boxes.size()) {
      for (int i = 0; i < boxes.size(); i++) {
        TextView box = boxes.get(i);
        if (i >= text.length()) {
          box.setText("");
        } else {
          box.setText(String.valueOf(text.charAt(i)));
        }
      }
    }

    this.redeemCode = text;
  }

  /**
   * Empties the stored code at once and the boxes on the UI thread, then clears the keyboard's own
   * text. The boxes are touched only while a host activity exists.
   */
  public void clear() {
    redeemCode = "";
    if (getMainActivity() != null) {
      getMainActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          for (TextView view : boxes) {
            view.setText("");
          }
        }
      });
    }
    keyboard.clearText();
  }

  /**
   * The stored code is sent as it stands; nothing here checks its length or emptiness.
   */
  public void submit() {
    showLoading();
    RedemptionRequest redemptionRequest = new RedemptionRequest(getContext(), redeemCode);
    redemptionRequest.setListener(new ResponseListener() {
      @Override public void onNoConnection() {
        hideProgress();
        openPopup(5);
      }

      @Override public void onFailure(ApiRequest request, int statusCode,
          ErrorResponse errorResponse) {
        hideProgress();
        clear();
        if (getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
          @Override public void run() {
            getMainActivity().findViewById(R.id.redeem_error).setVisibility(View.VISIBLE);
          }
        });
      }

      @Override
      public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
        // Read once into a final local, so the UI-thread runnable and the branch below see the
        // same activity instance.
        final MainActivity main = getMainActivity();
        if (main != null) {
          main.runOnUiThread(new Runnable() {
            @Override public void run() {
              // Hides an error view left shown by an earlier failed attempt.
              if (main.findViewById(R.id.redeem_error).isShown()) {
                main.findViewById(R.id.redeem_error).setVisibility(View.GONE);
              }
            }
          });
        }
        hideProgress();
        // Left before the lookup answered: nothing is posted and no selection opens.
        if (main == null) return;
        final ArrayList<Movie> assets =
            ((RedemptionRequest.RedemptionResponse) response).getAssets();
        // Single-use, multi-use and unlimited-use codes all go straight to redeemAssets with every
        // returned asset, while n_of_m hands the code to the main activity instead. Any other type
        // string matches no case, so nothing further happens and the user stays on this page.
        switch (((RedemptionRequest.RedemptionResponse) response).getType()) {
          case "single_use":
            redeemAssets(assets);
            break;
          case "multi_use":
            redeemAssets(assets);
            break;
          case "unlimited_use":
            redeemAssets(assets);
            break;
          case "n_of_m":
            getMainActivity().openRedeemNofM(redeemCode);
            break;
        }
      }

      @Override public void onError(ApiRequest request, Exception e) {
        hideProgress();
        clear();
        if (getActivity() != null) {
          getMainActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              getMainActivity().findViewById(R.id.redeem_error).setVisibility(View.VISIBLE);
            }
          });
        }
      }
    });
    NetworkManager.getInstance().enqueue(redemptionRequest);
  }

  /**
   * Only request code 5 is handled; any other code or result is ignored.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 5:
        // retry after the no-network popup
        if (resultCode == 4) {
          submit();
        }
        break;
    }
  }

  /**
   * Each time the view is built, the keys 1, q, a and z send left focus to the main activity's
   * selected sub-navigation item. Input is capped at sixteen characters, five keys are disabled
   * and caps lock is turned on.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View redeemLayout = inflater.inflate(R.layout.fragment_redeem, container, false);
    keyboard = (Keyboard) redeemLayout.findViewById(R.id.redeem_keyboard);
    keyboard.findViewById(R.id.search_button_1)
        .setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
    keyboard.findViewById(R.id.search_button_q)
        .setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
    keyboard.findViewById(R.id.search_button_a)
        .setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
    keyboard.findViewById(R.id.search_button_z)
        .setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
    // Matches the sixteen boxes added below, so every accepted character has a box.
    keyboard.setMaxSize(16);
    keyboard.setKeyListener(this);
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        keyboard.disableKey(R.id.search_button_other);
        keyboard.disableKey(R.id.search_button_shift);
        keyboard.disableKey(R.id.search_button_com);
        keyboard.disableKey(R.id.search_button_space);
        keyboard.disableKey(R.id.search_button_caps);
      }
    });
    keyboard.enableCapsLock();

    // List order is fill order: box at index i shows character i of the code. A view made again
    // for this instance (back from the back stack) replaces the boxes of the old one.
    boxes.clear();
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_1));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_2));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_3));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_4));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_5));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_6));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_7));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_8));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_9));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_10));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_11));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_12));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_13));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_14));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_15));
    boxes.add((TextView) redeemLayout.findViewById(R.id.redeem_box_16));

    // The submit button sends whatever code the keyboard last reported.
    redeemLayout.findViewById(R.id.redeem_submit_button)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            submit();
          }
        });
    return redeemLayout;
  }
}
