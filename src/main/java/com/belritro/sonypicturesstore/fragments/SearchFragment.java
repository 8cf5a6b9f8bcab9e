/*
 * Runs a title search as the user types on an on-screen keyboard and switches the layout between
 * three states: the logo, a no-results message and a horizontal results list. Each text change
 * writes the text into the search bar, stores it in the static lastQuery and searches once it has
 * at least three characters. A click on a result opens its product details. onStop keeps lastQuery
 * only after a result click, so returning restores the query into the keyboard in onCreateView,
 * while leaving any other way clears it. Network failures open popup 5, whose result 4 reruns the
 * last query.
 */
package com.belritro.sonypicturesstore.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.MainActivity;
import com.belritro.sonypicturesstore.PopupActivity;
import com.belritro.sonypicturesstore.adapters.SearchAdapter;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.SearchRequest;
import com.belritro.sonypicturesstore.views.Keyboard;
import com.belritro.sonypicturesstore.views.KeyboardListener;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener, KeyboardListener {

  private Keyboard keyboard;
  private ArrayList<Product> results = new ArrayList<>();
  /**
   * Static, so it outlives the fragment instance; onCreateView types it back into a new keyboard.
   */
  private static String lastQuery;
  /**
   * Set by a result click and consumed by the next onStop, which then keeps the query instead of
   * clearing it.
   */
  private boolean resultClicked = false;

  private void search(String query) {
    // Fewer than three characters, including empty, shows the logo without a request: "ab" shows
    // the logo, "abc" searches.
    if (query.length() < 3) {
      showLogo();
    } else {
      SearchRequest searchRequest;
      showLoading();
      // Only spaces are encoded, so "the man" is sent as "the%20man". lastQuery keeps the
      // unencoded text because only the local parameter changes.
      query = query.replaceAll(" ", "%20");
      searchRequest = new SearchRequest(getActivity(), query);
      searchRequest.setListener(new ResponseListener() {
        @Override public void onNoConnection() {
          hideProgress();
          openPopup(5);
        }

        // A server failure opens the same popup as a lost connection, so choosing retry repeats
        // the last query.
        @Override public void onFailure(ApiRequest request, int statusCode,
            ErrorResponse errorResponse) {
          hideProgress();
          openPopup(5);
        }

        @Override
        public void onSuccess(ApiRequest request, ApiRequest.ApiResponse response) {
          hideProgress();
          // Stored in the field even when the page is gone, since onClick indexes this same list
          // by position.
          results = ((SearchRequest.SearchResponse) response).getTitles();
          // Left before the answer arrived, or (in the runs below) just after it was posted.
          if (getActivity() == null) return;
          if (results.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                if (getView() == null) return;
                showNoResults();
              }
            });
          } else {
            getActivity().runOnUiThread(new Runnable() {
              @Override public void run() {
                if (getView() == null) return;
                // A fresh adapter and layout manager are made for each result set, starting
                // scrolled to the first item.
                SearchAdapter adapter = new SearchAdapter(results, SearchFragment.this);
                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.search_results);
                LinearLayoutManager layoutManager =
                    new LinearLayoutManager(getActivity());
                layoutManager.scrollToPosition(0);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                showResults();
              }
            });
          }
        }

        @Override public void onError(ApiRequest request, Exception e) {
          hideProgress();
          openPopup(5);
        }
      });
      NetworkManager.getInstance().enqueue(searchRequest);
    }
  }

  private void showLogo() {
    getView().findViewById(R.id.search_logo).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.search_no_results).setVisibility(View.INVISIBLE);
    getView().findViewById(R.id.search_results).setVisibility(View.INVISIBLE);
  }

  private void showNoResults() {
    getView().findViewById(R.id.search_logo).setVisibility(View.INVISIBLE);
    getView().findViewById(R.id.search_no_results).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.search_results).setVisibility(View.INVISIBLE);
  }

  private void showResults() {
    getView().findViewById(R.id.search_logo).setVisibility(View.INVISIBLE);
    getView().findViewById(R.id.search_no_results).setVisibility(View.INVISIBLE);
    getView().findViewById(R.id.search_results).setVisibility(View.VISIBLE);
  }

  private void showLoading() {
    getMainActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        getMainActivity().setLoading(true);
      }
    });
  }

  public void openPopup(int requestCode) {
    if (getActivity() != null) {
      Intent intent = new Intent(getActivity(), PopupActivity.class);
      intent.putExtra("EXTRA_REQUEST_CODE", requestCode);
      startActivityForResult(intent, requestCode);
    }
  }

  @Override public void onTextChanged(String text) {
    // Null is treated as empty, which search handles as too short, so the logo is shown.
    if (text == null) text = "";
    ((TextView) getView().findViewById(R.id.search_bar)).setText(text);
    lastQuery = text;
    search(lastQuery);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 5:
        // retry after the no-network popup
        if (resultCode == 4) {
          search(lastQuery);
        }
        break;
    }
  }

  @Override public void onClick(View v) {
    SoundManager.getInstance().play(2);
    resultClicked = true;
    // Each result view is expected to carry its position in results as an Integer tag.
    int position = (int) v.getTag();
    getMainActivity().openProductDetails(results.get(position), MainActivity.NavSection.MAIN_NAV_SEARCH);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View searchLayout = inflater.inflate(R.layout.fragment_search, container, false);
    keyboard = (Keyboard) searchLayout.findViewById(R.id.search_keyboard);
    keyboard.setKeyListener(this);
    // Posted to the keyboard's queue so it runs after this view is returned; a stored query is
    // typed back into the keyboard.
    keyboard.post(new Runnable() {
      @Override public void run() {
        keyboard.disableKey(R.id.search_button_other);
        if (lastQuery != null && lastQuery.length() > 0) keyboard.appendText(lastQuery);
      }
    });
    return searchLayout;
  }

  /**
   * Leaving by any route other than a result click empties the stored query and the keyboard. A
   * result click keeps both once and resets the flag.
   */
  @Override public void onStop() {
    if (!resultClicked) {
      lastQuery = "";
      keyboard.clearText();
    } else {
      resultClicked = false;
    }
    super.onStop();
  }
}
