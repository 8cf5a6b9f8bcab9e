/*
 * Runs the app's main screen: a row of top navigation buttons, a sub-navigation list that is
 * rebuilt for each section, and a fragment container whose back stack always keeps one root
 * fragment. Each navigation method pops the stack back to the root, pushes a new fragment tagged
 * with the stack depth at commit time, marks a top button as selected and refills the
 * sub-navigation. Popups, playback, purchase, activation and redemption screens are started for a
 * result, and onActivityResult turns each request and result code pair into the next navigation
 * step. Two focus ids link the top buttons and the sub-navigation list, and each method keeps them
 * current.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.sonypicturesstore.automation.ContentTestActivity;
import com.belritro.sonypicturesstore.analytics.ImageLoader;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.sonypicturesstore.fragments.AccountFragment;
import com.belritro.sonypicturesstore.fragments.BaseFragment;
import com.belritro.sonypicturesstore.fragments.BrowseFragment;
import com.belritro.sonypicturesstore.fragments.BrowseFragment.BrowsePage;
import com.belritro.sonypicturesstore.fragments.FaqFragment;
import com.belritro.sonypicturesstore.fragments.HelpFragment;
import com.belritro.sonypicturesstore.fragments.PrivacyFragment;
import com.belritro.sonypicturesstore.fragments.ProductDetailsFragment;
import com.belritro.sonypicturesstore.fragments.RedeemFragment;
import com.belritro.sonypicturesstore.fragments.RedeemSuccessFragment;
import com.belritro.sonypicturesstore.fragments.SearchFragment;
import com.belritro.sonypicturesstore.fragments.TermsFragment;
import com.belritro.sonypicturesstore.model.Entitlement;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.model.ProductDetail;
import com.belritro.ultra720.R;

import java.io.Serializable;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Sections are identified by ordinal in sub-nav view ids, so reordering the constants changes
     * those ids; MAIN_NAV_TO_DETAILS is passed as a source to leave the current button selection
     * as it is.
     */
    public enum NavSection {
        MAIN_NAV_HOME, MAIN_NAV_LIBRARY, MAIN_NAV_SEARCH, MAIN_NAV_SETTINGS, MAIN_NAV_TO_DETAILS
    }

    /**
     * Id of the top button last marked selected; each sub-nav item built afterwards uses it as its
     * left-focus target.
     */
    private int selectedNavId;
    /**
     * View id of the last sub-nav item selected by selectSubNavItem; it becomes the right-focus
     * target of every top button, and it stays 0 until an item is actually selected.
     */
    private int lastSubNavId;

    /**
     * Appends one labelled item to the sub-nav list, and its click handler maps the label back to
     * a page by comparing it against string resources within the given section.
     */
    private void addSubNavItem(final NavSection section, final String label) {
        ViewGroup list = (ViewGroup) findViewById(R.id.sub_navigation_list_layout);
        // The layout is inflated without a parent and attached by addView below; its first child
        // must be the TextView used for all focus, click and selection handling.
        ViewGroup item = (ViewGroup) getLayoutInflater().inflate(R.layout.sub_nav_item, null, false);
        final TextView textView = (TextView) item.getChildAt(0);

        textView.setText(label);
        // Reads selectedNavId when the item is built, so setNavSelected must run before
        // updateSubNav or pressing left from the item lands on the previous section's button.
        textView.setNextFocusLeftId(selectedNavId);

        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    SoundManager.getInstance().play(5);
                    // Focus draws a glow with a shadow radius of 8; losing focus sets the radius
                    // to 0, which removes the shadow again.
                    textView.setShadowLayer(8.0f, 0.0f, 0.0f, getResources().getColor(R.color.sub_navigation_item_focused_glow));
                } else {
                    textView.setShadowLayer(0f, 0f, 0, getResources().getColor(R.color.sub_navigation_item_focused_glow));
                }
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SoundManager.getInstance().play(2);
                // The index passed to selectSubNavItem must match the item's position in
                // updateSubNav, and selection runs after the show call because that call may clear
                // and rebuild the list.
                switch (section) {
                    case MAIN_NAV_HOME:
                        if (label.equals(getString(R.string.whats_new))) {
                            showBrowse(BrowsePage.WHATS_NEW);
                            selectSubNavItem(0);
                        } else if (label.equals(getString(R.string.movies))) {
                            showBrowse(BrowsePage.MOVIES);
                            selectSubNavItem(1);
                        } else if (label.equals(getString(R.string.tv))) {
                            showBrowse(BrowsePage.TV);
                            selectSubNavItem(2);
                        }
                        break;
                    case MAIN_NAV_LIBRARY:
                        if (label.equals(getString(R.string.recentlyadded))) {
                            showLibrary(BrowsePage.RECENTLY_ADDED);
                            selectSubNavItem(0);
                        } else if (label.equals(getString(R.string.rental))) {
                            showLibrary(BrowsePage.RENTAL);
                            selectSubNavItem(1);
                        } else if (label.equals(getString(R.string.AtoZ))) {
                            showLibrary(BrowsePage.A_Z);
                            selectSubNavItem(2);
                        } else if (label.equals(getString(R.string.action))) {
                            showLibrary(BrowsePage.ACTION);
                            selectSubNavItem(3);
                        } else if (label.equals(getString(R.string.bio))) {
                            showLibrary(BrowsePage.BIOGRAPHY);
                            selectSubNavItem(4);
                        } else if (label.equals(getString(R.string.comedy))) {
                            showLibrary(BrowsePage.COMEDY);
                            selectSubNavItem(5);
                        } else if (label.equals(getString(R.string.drama))) {
                            showLibrary(BrowsePage.DRAMA);
                            selectSubNavItem(6);
                        } else if (label.equals(getString(R.string.doc))) {
                            showLibrary(BrowsePage.DOCUMENTARY);
                            selectSubNavItem(7);
                        } else if (label.equals(getString(R.string.edu))) {
                            showLibrary(BrowsePage.EDUCATIONAL);
                            selectSubNavItem(8);
                        } else if (label.equals(getString(R.string.family))) {
                            showLibrary(BrowsePage.FAMILY);
                            selectSubNavItem(9);
                        } else if (label.equals(getString(R.string.fantasy))) {
                            showLibrary(BrowsePage.FANTASY);
                            selectSubNavItem(10);
                        } else if (label.equals(getString(R.string.foreign))) {
                            showLibrary(BrowsePage.FOREIGN);
                            selectSubNavItem(11);
                        } else if (label.equals(getString(R.string.history))) {
                            showLibrary(BrowsePage.HISTORY);
                            selectSubNavItem(12);
                        } else if (label.equals(getString(R.string.horror))) {
                            showLibrary(BrowsePage.HORROR);
                            selectSubNavItem(13);
                        } else if (label.equals(getString(R.string.music))) {
                            showLibrary(BrowsePage.MUSIC);
                            selectSubNavItem(14);
                        } else if (label.equals(getString(R.string.scifi))) {
                            showLibrary(BrowsePage.SCI_FI);
                            selectSubNavItem(15);
                        } else if (label.equals(getString(R.string.spinterest))) {
                            showLibrary(BrowsePage.SPECIAL_INTEREST);
                            selectSubNavItem(16);
                        } else if (label.equals(getString(R.string.tv))) {
                            showLibrary(BrowsePage.LIBRARY_TV);
                            selectSubNavItem(17);
                        }
                        break;
                    case MAIN_NAV_SETTINGS:
                        if (label.equals(getString(R.string.help_and_about))) {
                            showHelp();
                            selectSubNavItem(0);
                        } else if (label.equals(getString(R.string.faqs))) {
                            showFaq();
                            selectSubNavItem(1);
                        } else if (label.equals(getString(R.string.redeem))) {
                            openRedeem();
                            selectSubNavItem(2);
                        } else if (label.equals(getString(R.string.account))) {
                            showAccount();
                            selectSubNavItem(3);
                        } else if (label.equals(getString(R.string.terms_of_service))) {
                            showTerms();
                            selectSubNavItem(4);
                        } else if (label.equals(getString(R.string.privacy_policy))) {
                            showPrivacy();
                            selectSubNavItem(5);
                        } else if (label.equals(getString(R.string.automation_testing))) {
                            Intent intent = new Intent(MainActivity.this, ContentTestActivity.class);
                            startActivity(intent);
                            selectSubNavItem(6);
                        }
                        break;
                }
            }
        });

        list.addView(item);
        // view id is the section's ordinal * 100 plus the item's position
        int id = section.ordinal() * 100;
        // Read after addView, so positions start at 1: the first LIBRARY item gets id 101 and the
        // eighteenth 118, and SETTINGS items get 301 to 307.
        int index = list.getChildCount();
        textView.setId(id + index);
    }

    /**
     * Pushes a fragment on top of the current back stack, unless isFragmentShown reports true, and
     * then hides the loading spinner.
     */
    private void showFragment(final BaseFragment fragment) {
        runOnUiThread(new Runnable() {
            public void run() {
                // runOnUiThread runs the block at once when the caller is already on the UI
                // thread, so from a click handler the commit happens before setLoading below.
                if (!isFragmentShown(fragment.getClass().getSimpleName())) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                    // The tag and the back-stack name are both the entry count before the commit,
                    // so the first fragment is "0", the next "1", and so on; onBackPressed and
                    // onActivityResult find fragments by these numeric tags.
                    transaction.replace(R.id.fragment_container, fragment, "" + getFragmentManager().getBackStackEntryCount());
                    transaction.addToBackStack("" + getFragmentManager().getBackStackEntryCount());

                    try {
                        // Allowing state loss lets the commit go through after state has been
                        // saved, where a plain commit would throw; any other exception is only
                        // logged and the fragment is not shown.
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Every push hides the spinner, so a caller that wants it visible, such as showBrowse, has
        // to turn it on afterwards.
        setLoading(false);
    }

    /**
     * Clears the selected state of the home, library, search and settings buttons, then selects
     * one of them; MAIN_NAV_TO_DETAILS matches no branch, so it leaves every button cleared and
     * selectedNavId unchanged.
     */
    private void setNavSelected(NavSection section) {
        findViewById(R.id.home_button).setSelected(false);
        findViewById(R.id.library_button).setSelected(false);
        findViewById(R.id.search_button).setSelected(false);
        findViewById(R.id.settings_button).setSelected(false);

        if (section == NavSection.MAIN_NAV_HOME) {
            findViewById(R.id.home_button).setSelected(true);
            selectedNavId = R.id.home_button;
        } else if (section == NavSection.MAIN_NAV_LIBRARY) {
            findViewById(R.id.library_button).setSelected(true);
            selectedNavId = R.id.library_button;
        } else if (section == NavSection.MAIN_NAV_SEARCH) {
            findViewById(R.id.search_button).setSelected(true);
            selectedNavId = R.id.search_button;
        } else if (section == NavSection.MAIN_NAV_SETTINGS) {
            findViewById(R.id.settings_button).setSelected(true);
            selectedNavId = R.id.settings_button;
        }
    }

    // Also true while the activity is finishing, so nothing gets committed then.
    private boolean isFragmentShown(String name) {
        return isFinishing() || isTopFragment(name);
    }

    /**
     * True only when the stack holds at least one entry and the name of the top entry equals the
     * given string; with an empty stack it returns false.
     */
    private boolean isTopFragment(String name) {
        FragmentManager fragmentManager = getFragmentManager();

        return fragmentManager.getBackStackEntryCount() > 0 &&
                fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals(name);
    }

    /**
     * Pops every entry except the first, which is the root fragment tagged "0".
     */
    private void popToRoot() {

        try {
            int currentCount = getFragmentManager().getBackStackEntryCount();

            // Starting at 1 pops count minus 1 entries: with 3 entries it pops twice, and with 0
            // or 1 it does nothing; popping immediately means the next showFragment sees a count
            // of 1 and tags its fragment "1".
            for(int x = 1; x < currentCount; x++) {
                getFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A signed-out user gets popup 2 instead, and a result of 1 from that popup opens activation.
     */
    public void openRedeem() {
        String accessToken = SecureStore.loadAccessToken(this);

        // Only the length is checked, so any non-empty stored token counts as signed in here.
        if (accessToken.length() == 0) {
            showPopup(2);

        } else {
            popToRoot();
            showFragment(new RedeemFragment());
            setNavSelected(NavSection.MAIN_NAV_SETTINGS);
            updateSubNav(NavSection.MAIN_NAV_SETTINGS);
        }
    }

    /**
     * The request code goes both into the extra, so the popup can tell which case it is handling,
     * and into startActivityForResult, so onActivityResult can route its answer.
     */
    public void showPopup(int requestCode) {
        Intent popup = new Intent(this, PopupActivity.class);
        popup.putExtra("EXTRA_REQUEST_CODE", requestCode);

        startActivityForResult(popup, requestCode);
    }

    /**
     * Rebuilds the sub-nav for a section: it sets the title and adds items in a fixed order, and
     * that order defines the indexes used by selectSubNavItem and the click handlers.
     */
    public void updateSubNav(NavSection section) {
        ViewGroup list = (ViewGroup) findViewById(R.id.sub_navigation_list_layout);
        list.removeAllViews();
        // RedeemSuccessFragment hides the sub-nav; any page that rebuilds it shows it again.
        findViewById(R.id.sub_navigation).setVisibility(View.VISIBLE);

        switch (section) {
            case MAIN_NAV_HOME:
                TextView title1 = (TextView) findViewById(R.id.sub_navigation_title);
                title1.setText(getString(R.string.browse));

                addSubNavItem(NavSection.MAIN_NAV_HOME, getString(R.string.whats_new));
                addSubNavItem(NavSection.MAIN_NAV_HOME, getString(R.string.movies));
                addSubNavItem(NavSection.MAIN_NAV_HOME, getString(R.string.tv));
                break;
            case MAIN_NAV_LIBRARY:
                TextView title2 = (TextView) findViewById(R.id.sub_navigation_title);
                title2.setText(getString(R.string.library));

                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.recentlyadded));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.rental));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.AtoZ));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.action));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.bio));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.comedy));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.drama));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.doc));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.edu));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.family));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.fantasy));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.foreign));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.history));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.horror));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.music));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.scifi));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.spinterest));
                addSubNavItem(NavSection.MAIN_NAV_LIBRARY, getString(R.string.tv));
                break;
            // Search only sets a title, which leaves the list empty, so any selectSubNavItem call
            // afterwards selects nothing.
            case MAIN_NAV_SEARCH:
                TextView title3 = (TextView) findViewById(R.id.sub_navigation_title);
                title3.setText(getString(R.string.search));
                break;
            case MAIN_NAV_SETTINGS:
                TextView title4 = (TextView) findViewById(R.id.sub_navigation_title);
                title4.setText(getString(R.string.settings));

                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.help_and_about));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.faqs));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.redeem));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.account));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.terms_of_service));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.privacy_policy));
                addSubNavItem(NavSection.MAIN_NAV_SETTINGS, getString(R.string.automation_testing));
                break;
        }
    }

    /**
     * The whole product object is sent under the id key; a result of 1 for request 401 leads to
     * popup 5.
     */
    public void openExtras(Product product) {
        Intent extras = new Intent(this, ExtrasActivity.class);
        extras.putExtra("EXTRA_PRODUCT_ID", product);
        startActivityForResult(extras, 401);
    }

    /**
     * Details are pushed on top of the current stack without popToRoot, so Back returns to the
     * page that opened them.
     */
    public void openProductDetails(Product product, NavSection from) {
        // Plain products and entitlements for which isSpsTitle is true get a details page; any
        // other entitlement shows popup 15 instead.
        if (!(product instanceof Entitlement) || ((Entitlement) product).isSpsTitle()) {
            BaseFragment fragment = new ProductDetailsFragment();
            Bundle bundle = new Bundle();

            // Callers coming from another activity's result pass MAIN_NAV_TO_DETAILS, so the
            // button that is already selected stays selected.
            if (from != NavSection.MAIN_NAV_TO_DETAILS) {
                setNavSelected(from);
            }

            bundle.putSerializable("EXTRA_PRODUCT", product);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            showPopup(15);
        }
    }

    /**
     * The caller chooses the request code, so the result is handled only if onActivityResult has a
     * branch for that code.
     */
    public void openPlayer(Product product, ProductDetail.PlaybackType playbackType, int requestCode) {
        Intent player = new Intent(this, PlayerActivity.class);

        player.putExtra("PLAYBACK_STATE", playbackType);
        player.putExtra("PRODUCT", product);
        startActivityForResult(player, requestCode);
    }

    /**
     * Results for request code 40 are routed in onActivityResult: 104 opens the thanks screen with
     * request 50, 103 opens details, and 2 opens activation.
     */
    public void openPurchase(Product product, boolean productIsForRental, int requestCode) {
        Intent confirm = new Intent(this, PurchaseConfirmationActivity.class);

        confirm.putExtra("PRODUCT", product);
        confirm.putExtra("PRODUCT_IS_RENTAL", productIsForRental);

        startActivityForResult(confirm, requestCode);
    }

    /**
     * Resets to the root and pushes a browse page, then shows the spinner, selects Home and
     * rebuilds the Home sub-nav.
     */
    public void showBrowse(BrowsePage page) {
        popToRoot();
        BaseFragment fragment = new BrowseFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("EXTRA_PAGE_INDEX", page);
        // The flag starts false here, and onBackPressed and the activation branch of
        // onActivityResult set it false again on a BrowseFragment they are about to reveal.
        bundle.putBoolean("EXTRA_IGNORE", false);
        fragment.setArguments(bundle);
        showFragment(fragment);

        // Turned on after showFragment because showFragment hides the spinner when it finishes.
        setLoading(true);
        setNavSelected(NavSection.MAIN_NAV_HOME);
        updateSubNav(NavSection.MAIN_NAV_HOME);
    }

    /**
     * Pushes the redemption result list; the sub-nav is not rebuilt, so only the Settings button
     * selection changes.
     */
    public void showRedemptions(Serializable list) {
        popToRoot();

        BaseFragment fragment = new RedeemSuccessFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("RedemptionList", list);
        fragment.setArguments(bundle);
        showFragment(fragment);

        setNavSelected(NavSection.MAIN_NAV_SETTINGS);
    }

    /**
     * Request 101 returns 101 with a RedemptionList extra on success or 102 to retry;
     * onActivityResult handles both.
     */
    public void openRedeemNofM(String code) {
        Intent redeem = new Intent(this, RedeemNofMActivity.class);

        redeem.putExtra("RedeemCode", code);

        startActivityForResult(redeem, 101);
    }

    public void setLoading(boolean loading) {
        ProgressBar spinner = (ProgressBar) findViewById(R.id.loading_spinner);

        if (loading) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Result 1 opens the account page with its sub-nav item at index 3; any other result returns
     * to the root fragment.
     */
    public void openActivation() {
        Intent activation = new Intent(this, ActivationActivity.class);
        startActivityForResult(activation, 201);
    }

    /**
     * Marks the item at the given position as selected and clears all the others; an index past
     * the end of the list selects nothing and keeps the previous lastSubNavId.
     */
    public void selectSubNavItem(int index) {
        ViewGroup list = (ViewGroup) findViewById(R.id.sub_navigation_list_layout);

        for(int x = 0; x < list.getChildCount(); x++) {
            TextView nav = (TextView) ((ViewGroup) list.getChildAt(x)).getChildAt(0);

            // In the Settings list index 2 is the third item, with id 3 * 100 + 3 = 303, so 303
            // becomes the right-focus target for every top button.
            if(x == index) {
                nav.setSelected(true);
                lastSubNavId = nav.getId();
            } else {
                nav.setSelected(false);
            }
        }

        // All five top buttons, including redeem, point right at the same item, so pressing right
        // from any of them returns to the current sub-nav selection.
        View tempButton = findViewById(R.id.home_button);
        tempButton.setNextFocusRightId(lastSubNavId);
        tempButton = findViewById(R.id.library_button);
        tempButton.setNextFocusRightId(lastSubNavId);
        tempButton = findViewById(R.id.redeem_button);
        tempButton.setNextFocusRightId(lastSubNavId);
        tempButton = findViewById(R.id.search_button);
        tempButton.setNextFocusRightId(lastSubNavId);
        tempButton = findViewById(R.id.settings_button);
        tempButton.setNextFocusRightId(lastSubNavId);
    }

    /**
     * Result 103 for request 50 opens the product's details page.
     */
    public void openPurchaseThanks(Product product, boolean productIsForRental, int requestCode) {
        Intent thanks = new Intent(this, PurchaseThanksActivity.class);

        thanks.putExtra("PRODUCT", product);
        thanks.putExtra("PRODUCT_IS_RENTAL", productIsForRental);

        startActivityForResult(thanks, requestCode);
    }

    /**
     * Uses the same sign-in check as openRedeem, and library pages are shown only when a token is
     * present.
     */
    public void showLibrary(BrowsePage page) {
        String accessToken = SecureStore.loadAccessToken(this);

        if(accessToken.length() == 0) {
            showPopup(2);
        } else {
            popToRoot();

            BaseFragment fragment = new BrowseFragment();
            Bundle bundle = new Bundle();

            bundle.putSerializable("EXTRA_PAGE_INDEX", page);
            fragment.setArguments(bundle);
            showFragment(fragment);

            setNavSelected(NavSection.MAIN_NAV_LIBRARY);
            updateSubNav(NavSection.MAIN_NAV_LIBRARY);
        }
    }

    /**
     * The Settings button and the help_and_about item both come here, and both select index 0
     * afterwards.
     */
    public void showHelp() {
        popToRoot();
        showFragment(new HelpFragment());
        setNavSelected(NavSection.MAIN_NAV_SETTINGS);
        updateSubNav(NavSection.MAIN_NAV_SETTINGS);
    }

    public void showSearch() {
        popToRoot();
        showFragment(new SearchFragment());
        setNavSelected(NavSection.MAIN_NAV_SEARCH);
        updateSubNav(NavSection.MAIN_NAV_SEARCH);
    }

    /**
     * Does not rebuild the sub-nav; the Settings list built earlier stays, and the click handler
     * selects index 1 in it.
     */
    public void showFaq() {
        popToRoot();
        showFragment(new FaqFragment());
        setNavSelected(NavSection.MAIN_NAV_SETTINGS);
    }

    public void showAccount() {
        String accessToken = SecureStore.loadAccessToken(this);

        if(accessToken.length() == 0) {
            showPopup(2);
        } else {
            popToRoot();
            showFragment(new AccountFragment());
            setNavSelected(NavSection.MAIN_NAV_SETTINGS);
            updateSubNav(NavSection.MAIN_NAV_SETTINGS);
        }
    }

    /**
     * Like showFaq and showPrivacy, only the button selection changes, and the existing sub-nav
     * list is kept.
     */
    public void showTerms() {
        popToRoot();
        showFragment(new TermsFragment());
        setNavSelected(NavSection.MAIN_NAV_SETTINGS);
    }

    public void showPrivacy() {
        popToRoot();
        showFragment(new PrivacyFragment());
        setNavSelected(NavSection.MAIN_NAV_SETTINGS);
    }

    /**
     * isShown is false when the spinner or any of its ancestors is not visible, not only when the
     * spinner itself is GONE.
     */
    public boolean isLoading() {
        return findViewById(R.id.loading_spinner).isShown();
    }

    /**
     * Returns the view id, not the position: a value of 0 means no item has been selected yet, and
     * later values follow the ordinal times 100 scheme.
     */
    public int getSelectedSubNavId() {
        return lastSubNavId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the popup shown by Back at the root, and a result of 2 closes the app
        // screen.
        if (requestCode == 1) {
            if (resultCode == 2) {
                finish();
            }
        } else if (requestCode == 2) {
            // Request 2 is the sign-in popup, and a result of 1 starts activation.
            if (resultCode == 1) {
                openActivation();
            }
        } else if (requestCode == 3) {
            // A result of 2 clears the stored access token, so later openRedeem, showLibrary and
            // showAccount calls show popup 2 until a token is saved again.
            if (resultCode == 2) {
                SecureStore.saveAccessToken(this, null);
                showHelp();
                selectSubNavItem(0);
            }
        } else if (requestCode == 101) {
            // 101: redeemed; 102: retry after the no-network popup; Back gives neither.
            if (resultCode == 101) {
                showRedemptions(intent.getSerializableExtra("RedemptionList"));
            } else if (resultCode == 102) {
                openRedeem();
            }
        } else if (requestCode == 5) {
            // Request 5 follows the extras screen: 3 finishes this activity and 4 goes back to the
            // browse page.
            if (resultCode == 3) {
                finish();
            } else if (resultCode == 4) {
                showBrowse(BrowsePage.WHATS_NEW);
            }
        } else if (requestCode == 201) {
            if (resultCode == 1) {
                showAccount();
                selectSubNavItem(3);
            } else {
                // Any result other than 1 from activation returns to the root fragment. Revealing
                // it resets the nav and lets the root BrowseFragment load again, as onBackPressed does.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    setNavSelected(NavSection.MAIN_NAV_HOME);
                    updateSubNav(NavSection.MAIN_NAV_HOME);
                    selectSubNavItem(0);
                    BaseFragment root = (BaseFragment) getFragmentManager().findFragmentByTag("0");
                    if (root instanceof BrowseFragment) {
                        root.getArguments().putBoolean("EXTRA_IGNORE", false);
                    }
                }
                popToRoot();
            }
        } else if (requestCode == 301) {
            // Request 301 either opens the returned product's details or starts activation.
            if (resultCode == 1) {
                openProductDetails((Product) intent.getSerializableExtra("PRODUCT"), NavSection.MAIN_NAV_TO_DETAILS);
            } else if (resultCode == 2) {
                openActivation();
            }
        } else if (requestCode == 40) {
            if (resultCode == 103) {
                openProductDetails((Product) intent.getSerializableExtra("PRODUCT"), NavSection.MAIN_NAV_TO_DETAILS);
            } else if (resultCode == 104) {
                // The purchase result passes its product and rental flag on to the thanks screen
                // under request 50, so the details link from that screen is handled too.
                openPurchaseThanks((Product) intent.getSerializableExtra("PRODUCT"), intent.getExtras().getBoolean("PRODUCT_IS_RENTAL"), 50);
            } else if (resultCode == 2) {
                openActivation();
            }
        } else if (requestCode == 50) {
            if(resultCode == 103) {
                openProductDetails((Product) intent.getSerializableExtra("PRODUCT"), NavSection.MAIN_NAV_TO_DETAILS);
            }
        } else if (requestCode == 401) {
            // A result of 1 from the extras screen (request 401) shows popup 5.
            if (resultCode == 1)
                showPopup(5);
        }
    }

    /**
     * Pops one fragment unless the top fragment requires sign-in; at the root it asks through
     * popup 1 before leaving.
     */
    public void onBackPressed() {
        SoundManager.getInstance().play(1);
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            // Tags equal stack positions, so with entries "0" and "1" the count is 2, fragment is
            // tag "1" (the top) and old is tag "0" (the one revealed).
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentByTag("" + (getFragmentManager().getBackStackEntryCount() - 1));
            BaseFragment old = (BaseFragment) getFragmentManager().findFragmentByTag("" + (getFragmentManager().getBackStackEntryCount() - 2));

            // With exactly two entries the pop reveals the root, so the Home button, the Home
            // sub-nav and its first item are restored first.
            if(getFragmentManager().getBackStackEntryCount() == 2) {
                setNavSelected(NavSection.MAIN_NAV_HOME);
                updateSubNav(NavSection.MAIN_NAV_HOME);
                selectSubNavItem(0);
            }

            if (old instanceof BrowseFragment) {
                old.getArguments().putBoolean("EXTRA_IGNORE", false);
            }

            // When the top fragment requires sign-in, Back is consumed without popping, although
            // the nav reset and flag reset above have already run.
            if (fragment == null || !fragment.requiresSignIn()) {
                super.onBackPressed();
            }
        } else {
            showPopup(1);
        }
    }

    /**
     * Each top button plays sound 2 and then selects a sub-nav index that matches the page it
     * opens, for example 2 for Redeem, its position in the Settings list.
     */
    public void onClick(View view) {
        SoundManager.getInstance().play(2);
        switch (view.getId()) {
            case R.id.search_button:
                showSearch();
                break;
            case R.id.home_button:
                showBrowse(BrowsePage.WHATS_NEW);
                selectSubNavItem(0);
                break;
            case R.id.library_button:
                showLibrary(BrowsePage.RECENTLY_ADDED);
                selectSubNavItem(0);
                break;
            case R.id.redeem_button:
                openRedeem();
                selectSubNavItem(2);
                break;
            case R.id.settings_button:
                showHelp();
                selectSubNavItem(0);
                break;
        }
    }

    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_main);
        // Sounds are loaded before any listener below can call play.
        SoundManager.getInstance().load(this);
        findViewById(R.id.ultra_logo).setAlpha(.09f);
        // The cache directory is set before showBrowse creates the first fragment.
        ImageLoader.setCacheDir(getCacheDir());
        // This runs before any sub-nav has been built by this class, so the call after showBrowse
        // is the one that selects the first Home item.
        selectSubNavItem(0);

        findViewById(R.id.home_button).setOnClickListener(this);
        findViewById(R.id.library_button).setOnClickListener(this);
        findViewById(R.id.redeem_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SoundManager.getInstance().play(5);
                }
            }
        };

        findViewById(R.id.home_button).setOnFocusChangeListener(focusListener);
        findViewById(R.id.library_button).setOnFocusChangeListener(focusListener);
        findViewById(R.id.redeem_button).setOnFocusChangeListener(focusListener);
        findViewById(R.id.search_button).setOnFocusChangeListener(focusListener);
        findViewById(R.id.settings_button).setOnFocusChangeListener(focusListener);

        // The first push happens on an empty stack, so this browse page gets tag "0" and becomes
        // the root that popToRoot keeps.
        showBrowse(BrowsePage.WHATS_NEW);
        selectSubNavItem(0);
    }
}
