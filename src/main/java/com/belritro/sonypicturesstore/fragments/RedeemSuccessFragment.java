/*
 * Shows the titles just redeemed and offers two ways on: browsing what is new, or opening the
 * library's recently added page. onCreateView loads the asset list from the "RedemptionList"
 * argument into a horizontal list. It also rewires focus so the main navigation buttons lead right
 * to the browse button, shows main navigation and hides sub-navigation. onClick calls
 * SoundManager.play(2), makes sub-navigation visible again and, for the two buttons, asks the main
 * activity to switch pages.
 */
package com.belritro.sonypicturesstore.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritro.sonypicturesstore.adapters.SuccessAdapter;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class RedeemSuccessFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Replaced in onCreateView by the list from the arguments, so the empty initial list exists only
   * before the view is built.
   */
  private ArrayList<Movie> redeemedAssets = new ArrayList<>();
  private SuccessAdapter adapter;

  @Override public void onClick(View v) {
    SoundManager.getInstance().play(2);
    final int itemId = v.getId();
    // Every branch makes sub-navigation visible again, undoing the hiding in onCreateView; a click
    // on any other view does only that.
    if (itemId == R.id.goto_library_button) {
      getMainActivity().findViewById(R.id.sub_navigation).setVisibility(View.VISIBLE);
      getMainActivity().showLibrary(BrowseFragment.BrowsePage.RECENTLY_ADDED);
    } else if (itemId == R.id.browse_movies_button) {
      getMainActivity().findViewById(R.id.sub_navigation).setVisibility(View.VISIBLE);
      getMainActivity().showBrowse(BrowseFragment.BrowsePage.WHATS_NEW);
    } else {
      getMainActivity().findViewById(R.id.sub_navigation).setVisibility(View.VISIBLE);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View successLayout = inflater.inflate(R.layout.fragment_redeem_success, container, false);
    // Expects the arguments to hold an ArrayList of Movie under the "RedemptionList" key.
    redeemedAssets = (ArrayList<Movie>) getArguments().getSerializable("RedemptionList");
    RecyclerView moviesSelectedView = (RecyclerView) successLayout.findViewById(R.id.movies_selected);
    adapter = new SuccessAdapter(redeemedAssets);
    moviesSelectedView.setAdapter(adapter);
    moviesSelectedView
        .setLayoutManager(new LinearLayoutManager(successLayout.getContext(), LinearLayoutManager.HORIZONTAL, false));
    // The five main navigation buttons live in the activity, not in this layout, so they are
    // reached through it; pressing right from any of them lands on the browse button.
    getMainActivity().findViewById(R.id.home_button)
        .setNextFocusRightId(R.id.browse_movies_button);
    getMainActivity().findViewById(R.id.library_button)
        .setNextFocusRightId(R.id.browse_movies_button);
    getMainActivity().findViewById(R.id.redeem_button)
        .setNextFocusRightId(R.id.browse_movies_button);
    getMainActivity().findViewById(R.id.search_button)
        .setNextFocusRightId(R.id.browse_movies_button);
    getMainActivity().findViewById(R.id.settings_button)
        .setNextFocusRightId(R.id.browse_movies_button);

    successLayout.findViewById(R.id.browse_movies_button)
        .setOnClickListener(this);
    // Browse and library form a closed pair. Left from browse goes back to the redeem button,
    // right moves to library, and up or down stays put. Library sends right, up and down to itself
    // and left to browse.
    successLayout.findViewById(R.id.browse_movies_button)
        .setNextFocusRightId(R.id.goto_library_button);
    successLayout.findViewById(R.id.browse_movies_button)
        .setNextFocusLeftId(R.id.redeem_button);
    successLayout.findViewById(R.id.browse_movies_button)
        .setNextFocusDownId(R.id.browse_movies_button);
    successLayout.findViewById(R.id.browse_movies_button)
        .setNextFocusUpId(R.id.browse_movies_button);

    successLayout.findViewById(R.id.goto_library_button)
        .setOnClickListener(this);
    successLayout.findViewById(R.id.goto_library_button)
        .setNextFocusDownId(R.id.goto_library_button);
    successLayout.findViewById(R.id.goto_library_button)
        .setNextFocusUpId(R.id.goto_library_button);
    successLayout.findViewById(R.id.goto_library_button)
        .setNextFocusRightId(R.id.goto_library_button);
    successLayout.findViewById(R.id.goto_library_button)
        .setNextFocusLeftId(R.id.browse_movies_button);
    getMainActivity().findViewById(R.id.main_navigation).setVisibility(View.VISIBLE);
    getMainActivity().findViewById(R.id.sub_navigation).setVisibility(View.GONE);
    // Browse takes focus first, matching the focus links set above.
    successLayout.findViewById(R.id.browse_movies_button).requestFocus();
    return successLayout;
  }
}
