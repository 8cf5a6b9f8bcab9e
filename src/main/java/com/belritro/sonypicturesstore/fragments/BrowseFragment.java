/*
 * Fills one browse or library page, chosen by the BrowsePage in the fragment arguments, into a
 * ViewPager backed by MoviePagerAdapter. onCreateView picks a loader. WHATS_NEW, MOVIES and TV
 * fetch titles, and RECENTLY_ADDED and A_Z fetch entitlements and store them in the static items
 * list. RENTAL, LIBRARY_TV and the genre pages only filter that cached list, so they can show
 * entries only after a category load has filled it. Network results are posted to the UI thread
 * before the adapter is touched. Failed requests, except the featured promo request, open popup 5,
 * which onActivityResult turns into closing, retrying or rebuilding the page.
 */
package com.belritro.sonypicturesstore.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritro.sonypicturesstore.MainActivity;
import com.belritro.sonypicturesstore.PopupActivity;
import com.belritro.sonypicturesstore.adapters.MoviePagerAdapter;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.model.Entitlement;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.UltraProduct;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.ResponseListener;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ApiRequest.ApiResponse;
import com.belritro.sonypicturesstore.network.request.EntitlementRequest;
import com.belritro.sonypicturesstore.network.request.EntitlementRequest.EntitlementListResponse;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;
import com.belritro.sonypicturesstore.network.request.FeaturedPromoRequest;
import com.belritro.sonypicturesstore.network.request.FeaturedPromoRequest.FeaturedPromoResponse;
import com.belritro.sonypicturesstore.network.request.HeroPromoRequest;
import com.belritro.sonypicturesstore.network.request.HeroPromoRequest.HeroPromoResponse;
import com.belritro.sonypicturesstore.network.request.TitleListRequest;
import com.belritro.sonypicturesstore.network.request.TitleListRequest.TitleListResponse;
import com.belritro.ultra720.R;

import java.util.ArrayList;

public class BrowseFragment extends BaseFragment implements MoviePagerAdapter.OnItemClickListener {
    /**
     * Rebuilt on each category success as a Product-typed copy of items, which is what the adapter
     * takes.
     */
    private ArrayList<Product> pageItems = new ArrayList<>();
    /**
     * Static, so every BrowseFragment instance shares it; a category load on one page supplies the
     * genre, rental and library-TV pages created afterwards. Each category response replaces it
     * rather than adding to it.
     */
    private static ArrayList<Entitlement> items = new ArrayList<>();
    /**
     * Counts successful What's New responses; onCreateView resets it, and the spinner is hidden
     * when it reaches 2.
     */
    private int loadCount = 0;
    /**
     * Shown instead of the pager content when a filtered or loaded list turns out empty.
     */
    private View placeholderView;
    private String categoryId;

    /**
     * The first six constants each have their own loader; each genre constant is mapped in
     * onCreateView to a lowercase tag matched against entitlement genres.
     */
    public enum BrowsePage {
        WHATS_NEW,
        MOVIES,
        TV,
        RECENTLY_ADDED,
        RENTAL,
        A_Z,
        // ...and all genres
        ACTION,
        BIOGRAPHY,
        COMEDY,
        DRAMA,
        DOCUMENTARY,
        EDUCATIONAL,
        FAMILY,
        FANTASY,
        FOREIGN,
        HISTORY,
        HORROR,
        MUSIC,
        SCI_FI,
        SPECIAL_INTEREST,
        LIBRARY_TV
    }

    /**
     * Read from the arguments in onCreateView; it also decides the navigation section in
     * onItemClick and the show method called in onActivityResult.
     */
    private BrowsePage page;

    /**
     * Sends the hero and featured requests together. Each success bumps loadCount, and whichever
     * finishes second hides the spinner. For example, if hero returns first, the count is 1 and
     * the spinner stays on; when featured returns, the count is 2 and it is hidden. A hero failure
     * opens the popup, but a featured failure only hides the spinner.
     */
    private void loadWhatsNew(final ViewPager viewPager) {
        showProgress();

        HeroPromoRequest heroPromoRequest = new HeroPromoRequest(getActivity());

        heroPromoRequest.setListener(new ResponseListener() {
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

                // Counted before the UI post, so the check below sees this response even if the
                // post is skipped because the activity is gone.
                loadCount++;

                final ArrayList<UltraProduct> list = ((HeroPromoResponse)response).getHeroTitles();

                if(getMainActivity() != null) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MoviePagerAdapter)viewPager.getAdapter()).setHeroes(list);
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    });
                }

                // If the other request failed, its own handler has already hidden the spinner, so
                // this branch covers only the two-success case.
                if(loadCount == 2) {
                    hideProgress();
                }
            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();
                launchPopup(5);
            }
        });

        NetworkManager.getInstance().enqueue(heroPromoRequest);

        FeaturedPromoRequest featuredPromoRequest = new FeaturedPromoRequest(getActivity());
        featuredPromoRequest.setListener(new ResponseListener() {
            @Override
            public void onNoConnection() {
                hideProgress();
            }

            @Override
            public void onFailure(ApiRequest request, int statusCode, ErrorResponse errorResponse) {
                hideProgress();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {

                loadCount++;

                final ArrayList<Product> list = ((FeaturedPromoResponse)response).getTitles();

                if(getMainActivity() != null) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(list);
                            viewPager.getAdapter().notifyDataSetChanged();
                            // Focus goes to the pager once the featured titles are in.
                            viewPager.requestFocus();
                        }
                    });
                }

                if(loadCount == 2) {
                    hideProgress();
                }

            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();
            }
        });

        NetworkManager.getInstance().enqueue(featuredPromoRequest);
    }


    /**
     * Works only on the cached items, with no request and no spinner. An item is added once for
     * each genre string equal to the tag, and the match is case-sensitive: genres ["action",
     * "drama"] with tag "drama" add the item once.
     */
    private void filterByTag(final ViewPager viewPager, String tag) {
        final ArrayList<Product> matches = new ArrayList<>();
        if(items != null) {
            for (Entitlement item : items) {
                for (String genre : item.getGenres()) {
                    if (genre.equals(tag)) {
                        matches.add(item);
                    }
                }

            }
        }

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing to show, focus is handed to the first child of the first child of
                // the sub-navigation list.
                if(matches == null || matches.isEmpty()) {
                    placeholderView.setVisibility(View.VISIBLE);
                    ViewGroup viewGroup = (ViewGroup) getMainActivity().findViewById(R.id.sub_navigation_list_layout);
                    ((ViewGroup)viewGroup.getChildAt(0)).getChildAt(0).requestFocus();
                } else {
                    placeholderView.setVisibility(View.GONE);
                    viewPager.requestFocus();
                }
                ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(matches);
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.requestFocus();
            }
        });
    }

    /**
     * Asks for up to 1000 titles sorted "title_asc" from offset 0; TV differs only in the boolean
     * and the "date_desc" sort.
     */
    private void loadMovies(final ViewPager viewPager) {

        TitleListRequest request = new TitleListRequest(getActivity(), true, "title_asc", 1000, 0, null);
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

                final ArrayList<Product> list = ((TitleListResponse)response).getTitles();

                if(getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(list);
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.requestFocus();
                    }
                });
            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();

                launchPopup(5);
            }
        });

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * The category argument is one of the sort keys chosen in onCreateView ("date_desc" or
     * "title_asc"). A success replaces the shared items cache that the filter pages read.
     */
    private void loadCategory(final ViewPager viewPager, String category) {
        showProgress();

        EntitlementRequest request = new EntitlementRequest(getActivity(), category, 1000, 0);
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
                // A new list per response, so entries from an earlier load are not kept.
                pageItems = new ArrayList<>();
                hideProgress();
                // Cached for the rental, genre and library-TV pages.
                items = ((EntitlementListResponse)response).getEntitlements();
                // Copied item by item because an ArrayList of Entitlement cannot be passed where
                // an ArrayList of Product is expected, even though each Entitlement is a Product.
                for(Entitlement item : items) {
                    pageItems.add(item);
                }

                if(getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(pageItems == null || pageItems.isEmpty()) {
                            placeholderView.setVisibility(View.VISIBLE);
                        } else {
                            placeholderView.setVisibility(View.GONE);
                        }
                        ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(pageItems);
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.requestFocus();
                    }
                });
            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();

                launchPopup(5);
            }
        });

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Same flow as loadMovies, but it turns the spinner on first and asks for the newest titles
     * first.
     */
    private void loadTvShows(final ViewPager viewPager) {

        showProgress();

        TitleListRequest request = new TitleListRequest(getActivity(), false, "date_desc", 1000, 0, null);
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

                final ArrayList<Product> list = ((TitleListResponse)response).getTitles();

                if(getMainActivity() != null) getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(list);
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.requestFocus();
                    }
                });
            }

            @Override
            public void onError(ApiRequest request, Exception exception) {
                hideProgress();

                launchPopup(5);
            }
        });

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Keeps non-null entitlements whose isRental is true. When items is null, no UI update is
     * posted at all.
     */
    private void loadRentals(final ViewPager viewPager) {
        final ArrayList<Product> rentals = new ArrayList<>();
        if(items != null) {
            for (Entitlement entitlement : items) {
                if (entitlement != null && entitlement.isRental()) {
                    rentals.add(entitlement);
                }
            }

            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(rentals == null || rentals.isEmpty()) {
                        placeholderView.setVisibility(View.VISIBLE);
                    } else {
                        placeholderView.setVisibility(View.GONE);
                    }
                    ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(rentals);
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.requestFocus();
                }
            });

        }
    }

    /**
     * Posted through runOnUiThread like hideProgress; the loaders call it before enqueueing so
     * their callbacks can turn it off.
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
     * Keeps entries whose work type equals "season". When none match, the adapter is left
     * unchanged and focus goes back to the sub-navigation list.
     */
    private void loadLibraryTv(final ViewPager viewPager) {
        final ArrayList<Product> seasons = new ArrayList<Product>();

        if(items != null ) {
            for (Entitlement entitlement : items) {
                if (entitlement.getWorkType().equals("season")) {
                    seasons.add(entitlement);
                }
            }
        }

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(seasons == null || seasons.isEmpty()) {
                    placeholderView.setVisibility(View.VISIBLE);
                    ViewGroup viewGroup = (ViewGroup) getMainActivity().findViewById(R.id.sub_navigation_list_layout);
                    ((ViewGroup)viewGroup.getChildAt(0)).getChildAt(0).requestFocus();
                } else {
                    placeholderView.setVisibility(View.GONE);
                    ((MoviePagerAdapter)viewPager.getAdapter()).setMovies(seasons);
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.requestFocus();
                }
            }
        });
    }

    /**
     * The request code travels both as an extra and as the result code, so onActivityResult can
     * recognise the popup's answer.
     */
    public void launchPopup(int requestCode) {
        // A load failing after the page was left has no host to show the popup on.
        if(getActivity() == null) return;
        Intent popup = new Intent(getActivity(), PopupActivity.class);
        popup.putExtra("EXTRA_REQUEST_CODE", requestCode);

        startActivityForResult(popup, requestCode);
    }

    /**
     * Pages reached from the home browse (WHATS_NEW, MOVIES, TV) open details under home
     * navigation, and every other page opens them under the library.
     */
    @Override
    public void onItemClick(Product product) {
        SoundManager.getInstance().play(2);

        if(page == BrowsePage.WHATS_NEW || page == BrowsePage.MOVIES || page == BrowsePage.TV) {
            getMainActivity().openProductDetails(product, MainActivity.NavSection.MAIN_NAV_HOME);
        } else {
            getMainActivity().openProductDetails(product, MainActivity.NavSection.MAIN_NAV_LIBRARY);
        }
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    /**
     * True only when there is an active network and it reports connected; it needs the fragment to
     * be attached, because it reads the service through getActivity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 5 follows a failed load. Result 3 closes the task. Otherwise the popup reappears
        // until a network is available, and then the page is rebuilt through showBrowse or showLibrary.
        if(requestCode == 5) {

            if(resultCode == 3) {
                getActivity().finishAndRemoveTask();
            } else if(!isNetworkAvailable()) {
                launchPopup(5);
            } else if(page == BrowsePage.WHATS_NEW || page == BrowsePage.MOVIES || page == BrowsePage.TV) {
                getMainActivity().showBrowse(page);
            } else {
                getMainActivity().showLibrary(page);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset here so the What's New pair counts from zero for this view.
        loadCount = 0;

        View view = inflater.inflate(R.layout.fragment_browse, container, false);

        placeholderView = view.findViewById(R.id.placeholder_text);


        // Arguments must be set before the fragment is shown; the page, category id and ignore
        // flag all come from them.
        page = (BrowsePage) getArguments().getSerializable("EXTRA_PAGE_INDEX");
        categoryId = getArguments().getString("EXTRA_CATEGORY_ID");
        boolean ignoreNext = getArguments().getBoolean("EXTRA_IGNORE");

        final ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new MoviePagerAdapter(this));
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setClipToPadding(false);

        if(page == BrowsePage.WHATS_NEW) {
            // With clipToPadding off, the right padding lets the next page show at the edge: 260
            // px on What's New, 180 px elsewhere.
            viewPager.setPadding(0, 0, 260, 0);
        } else {
            viewPager.setPadding(0, 0, 180, 0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Page 0 keeps right-only padding, and any later page gets 90 px on both sides so
                // both neighbours show; position 3, for example, gives (90, 0, 90, 0).
                if(position == 0 && page == BrowsePage.WHATS_NEW) {
                    viewPager.setPadding(0, 0, 260, 0);
                } else if(position == 0) {
                    viewPager.setPadding(0, 0, 180, 0);
                } else {
                    viewPager.setPadding(90, 0, 90, 0);
                }
                // Marks the pager for a fresh layout pass after its padding changes.
                viewPager.forceLayout();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if(!ignoreNext) {
            // The flag is written back into the fragment's own arguments, so when the view is
            // created again for this same fragment, the load is skipped.
            getArguments().putBoolean("EXTRA_IGNORE", true);

            // What's new requires 2 HTTP requests instead of 1 so it is separate
            if (page == BrowsePage.WHATS_NEW) {
                loadWhatsNew(viewPager);
            } else if (page == BrowsePage.MOVIES) {
                loadMovies(viewPager);
            } else if (page == BrowsePage.TV) {
                loadTvShows(viewPager);
            } else if (page == BrowsePage.RECENTLY_ADDED) {
                loadCategory(viewPager, "date_desc");
            } else if (page == BrowsePage.RENTAL) {
                loadRentals(viewPager);
            } else if (page == BrowsePage.A_Z) {
                loadCategory(viewPager, "title_asc");
            } else if (page == BrowsePage.ACTION) {
                // Tags are compared with equals, so they must match the entitlement genre strings
                // exactly, including case and spaces as in "special interest".
                filterByTag(viewPager, "action");
            } else if (page == BrowsePage.BIOGRAPHY) {
                filterByTag(viewPager, "bio");
            } else if (page == BrowsePage.COMEDY) {
                filterByTag(viewPager, "comedy");
            } else if (page == BrowsePage.DRAMA) {
                filterByTag(viewPager, "drama");
            } else if (page == BrowsePage.DOCUMENTARY) {
                filterByTag(viewPager, "documentary");
            } else if (page == BrowsePage.EDUCATIONAL) {
                filterByTag(viewPager, "educational");
            } else if (page == BrowsePage.FAMILY) {
                filterByTag(viewPager, "family");
            } else if (page == BrowsePage.FANTASY) {
                filterByTag(viewPager, "fantasy");
            } else if (page == BrowsePage.FOREIGN) {
                filterByTag(viewPager, "foreign");
            } else if (page == BrowsePage.HISTORY) {
                filterByTag(viewPager, "history");
            } else if (page == BrowsePage.HORROR) {
                filterByTag(viewPager, "horror");
            } else if (page == BrowsePage.MUSIC) {
                filterByTag(viewPager, "music");
            } else if (page == BrowsePage.SCI_FI) {
                filterByTag(viewPager, "sci-fi");
            } else if (page == BrowsePage.SPECIAL_INTEREST) {
                filterByTag(viewPager, "special interest");
            } else if (page == BrowsePage.LIBRARY_TV) {
                // Like the genre pages, this only filters the cached items and sends no request.
                loadLibraryTv(viewPager);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
