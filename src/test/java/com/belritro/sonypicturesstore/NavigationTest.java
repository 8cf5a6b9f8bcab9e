/*
 * Exercises navigation under Robolectric. It covers SplashActivity's four-second hand-off to
 * MainActivity and its no-network popup, and MainActivity's main-nav buttons rebuilding the
 * sub-navigation and swapping the fragment in R.id.fragment_container. It also covers the sign-in
 * and exit popups, sub-nav item ids and focus links, and back-stack handling. Popups are observed
 * as started intents whose EXTRA_REQUEST_CODE identifies them, and answers are fed back with
 * receiveResult using the popup's result code. Lifecycle steps are driven by hand through
 * ActivityController so that pause, stop, restart and resume arrive in the order Android uses
 * around an opaque popup.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.fragments.AccountFragment;
import com.belritro.sonypicturesstore.fragments.BrowseFragment;
import com.belritro.sonypicturesstore.fragments.FaqFragment;
import com.belritro.sonypicturesstore.fragments.HelpFragment;
import com.belritro.sonypicturesstore.fragments.SearchFragment;
import com.belritro.ultra720.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends App {

    /**
     * Renders the sub-nav as text: the title, then each item's label taken from the first child of
     * its container, all joined by '|', e.g. Browse|What's New|Movies|TV.
     */
    private String subNav() {
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        StringBuilder items = new StringBuilder(((TextView) main.findViewById(R.id.sub_navigation_title)).getText());
        for (int i = 0; i < list.getChildCount(); i++)
            items.append('|').append(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText());
        return items.toString();
    }

    private Object topFragment() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Consumes the next started intent, asserts that it targets PopupActivity, and returns its
     * request code, or -1 when the extra is missing.
     */
    private int nextPopup() {
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        return popup.getIntExtra("EXTRA_REQUEST_CODE", -1);
    }

    @Test
    public void splashOpensMainActivityAfterFourSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper clock by four seconds runs the splash's timed hand-off without
        // waiting in real time. App.follow then returns the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity shown = App.follow(splash);
        assertTrue(splash.isFinishing());
        App.settle();
        // The home sub-nav labels appear as one newline-joined run in the decor view's collected
        // texts.
        assertTrue(App.texts(shown.getWindow().getDecorView()).contains("What's New\nMovies\nTV"));
    }

    @Test
    public void splashWithoutNetworkShowsPopup5WhoseRetryChecksAgainAndCloseEndsTheTask() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set, the splash's check after four seconds finds no connection
        // and starts popup 5 instead of MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent popup = shadowOf(splash).getNextStartedActivity();
        assertEquals(5, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        assertTrue(popup.getBooleanExtra("EXTRA_FROM_SPLASH", false));

        // The popup's retry (4) plays the splash again and checks the network after 4 s.
        PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        // The retry button sets the popup's result code. Robolectric does not pass it back by
        // itself, so it is delivered to the splash with receiveResult.
        shown.findViewById(R.id.retry_button).performClick();
        shadowOf(splash).receiveResult(popup, shadowOf(shown).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After the retry and four more seconds, the still-missing network produces popup 5 again.
        assertEquals(5, shadowOf(splash).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));

        // Result code 3 is the popup's close. The splash finishes, so nothing is left behind it.
        shadowOf(splash).receiveResult(popup, 3, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void popup5AnsweredWhileTheSplashIsStoppedBehindItGivesOneCheckOnRetryAndNoneOnClose() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent popup = shadowOf(splash.get()).getNextStartedActivity();
        // The popup is opaque: the splash is stopped under it and restarted before its result.
        splash.pause().stop().restart();
        // Retry (4) arrives after restart and before resume, in Android's order. Together the
        // restart, result and resume must schedule exactly one network check.
        shadowOf(splash.get()).receiveResult(popup, 4, null);
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5, shadowOf(splash.get()).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
        // A second started intent would mean both the result and the resume had scheduled a check.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        splash.pause().stop().restart();
        // Close (3) arrives the same way and finishes the splash. After destroy, four more seconds
        // of looper time must start nothing, so no check outlives it.
        shadowOf(splash.get()).receiveResult(popup, 3, null);
        assertTrue(splash.get().isFinishing());
        splash.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashLeftWithinFourSecondsChecksAgainOnReturnAndClosedByBackOpensNothing() throws Exception {
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Leaving within the four seconds cancels the pending hand-off: after idling while
        // stopped, nothing has been started.
        left.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // Coming back restarts the countdown, and four seconds later MainActivity is started.
        left.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(),
                shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the delay ends, then the activity is destroyed. Idling afterwards
        // must not open MainActivity.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void mainNavigationRebuildsTheSubNavAndShowsTheFragment() {
        // The starting state of main: Browse sub-nav, BrowseFragment in the container and the home
        // button selected.
        assertEquals("Browse|What's New|Movies|TV", subNav());
        assertTrue(topFragment() instanceof BrowseFragment);
        assertTrue(main.findViewById(R.id.home_button).isSelected());

        main.findViewById(R.id.search_button).performClick();
        App.settle();
        assertEquals("Search", subNav());
        assertTrue(topFragment() instanceof SearchFragment);

        main.findViewById(R.id.settings_button).performClick();
        App.settle();
        // Settings shows its title and seven items and opens HelpFragment, with the settings
        // button now selected.
        assertEquals("Settings|Help & About|FAQs|Redeem|Account|Terms of Service|Privacy Policy|Automation Testing", subNav());
        assertTrue(topFragment() instanceof HelpFragment);
        assertTrue(main.findViewById(R.id.settings_button).isSelected());

        main.findViewById(R.id.home_button).performClick();
        App.settle();
        assertEquals("Browse|What's New|Movies|TV", subNav());
        assertTrue(topFragment() instanceof BrowseFragment);
    }

    @Test
    public void libraryRedeemAndAccountWithoutTokenShowTheSignInPopup() {
        // Without a stored token, library, redeem and showAccount each start sign-in popup 2, and
        // AccountFragment is never put in the container.
        main.findViewById(R.id.library_button).performClick();
        assertEquals(2, nextPopup());
        main.findViewById(R.id.redeem_button).performClick();
        assertEquals(2, nextPopup());
        main.showAccount();
        assertEquals(2, nextPopup());
        assertFalse(topFragment() instanceof AccountFragment);

        // Yes (1) on the sign-in popup opens activation.
        shadowOf(main).receiveResult(new Intent(main, PopupActivity.class), 1, null);
        // The result is delivered with a bare PopupActivity intent and code 1, and main responds
        // by starting ActivationActivity.
        assertEquals(ActivationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryWithTokenShowsTheLibrarySubNav() {
        // With a token saved, the same library click opens the library instead of the sign-in
        // popup.
        SecureStore.saveAccessToken(main, store.issueToken("avery.quill@example.com"));
        main.findViewById(R.id.library_button).performClick();
        App.settle();
        assertTrue(subNav().startsWith("Library|Recently Added|Rentals|A-Z|Action|"));
        assertTrue(main.findViewById(R.id.library_button).isSelected());
    }

    @Test
    public void backAtTheRootShowsTheExitPopupWhoseCloseFinishes() {
        // Back on the root page starts exit popup 1. Its left button returns 1, which leaves main
        // running; only result 2 finishes main.
        main.onBackPressed();
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(1, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        PopupActivity shown = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        shown.findViewById(R.id.popup_button_left).performClick();
        assertEquals(1, shadowOf(shown).getResultCode());
        shadowOf(main).receiveResult(popup, 1, null);
        assertFalse(main.isFinishing());
        shadowOf(main).receiveResult(popup, 2, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void subNavIdsAreSectionTimes100PlusPositionAndTheMainNavPointsRightAtTheSelection() {
        main.findViewById(R.id.settings_button).performClick();
        App.settle();
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        // Settings items use section 3, so their ids are 301 + index; e.g. index 4 gets id 305.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(301 + i, ((ViewGroup) list.getChildAt(i)).getChildAt(0).getId());
        // The first item's left focus leads back to the button that opened the section.
        assertEquals(R.id.settings_button, ((ViewGroup) list.getChildAt(0)).getChildAt(0).getNextFocusLeftId());

        // Selecting index 4 moves the selected state off index 0. The main-nav buttons' right
        // focus then points at 305, so moving right returns to the selection.
        main.selectSubNavItem(4);
        assertTrue(((ViewGroup) list.getChildAt(4)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) list.getChildAt(0)).getChildAt(0).isSelected());
        assertEquals(305, main.getSelectedSubNavId());
        assertEquals(305, main.findViewById(R.id.home_button).getNextFocusRightId());
        assertEquals(305, main.findViewById(R.id.redeem_button).getNextFocusRightId());

        // An index outside the list keeps the last selection.
        main.selectSubNavItem(40);
        // The out-of-range call left both the selection and its id unchanged.
        assertEquals(305, main.getSelectedSubNavId());
    }

    @Test
    public void settingsItemsOpenTheirPagesAndBackFindsTheRootByItsBackStackTag() {
        main.findViewById(R.id.settings_button).performClick();
        App.settle();
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        App.settle();
        assertTrue(topFragment() instanceof FaqFragment);
        assertEquals(2, main.getFragmentManager().getBackStackEntryCount());
        assertNotNull(main.getFragmentManager().findFragmentByTag("1"));

        // Robolectric's Activity.onBackPressed finishes instead of popping; MainActivity's own part
        // resets the nav to home when the pop lands on the root.
        BrowseFragment root = (BrowseFragment) main.getFragmentManager().findFragmentByTag("0");
        // EXTRA_IGNORE is set on the root's arguments so the test can see that the back handling
        // clears it when the pop lands on the root.
        root.getArguments().putBoolean("EXTRA_IGNORE", true);
        main.onBackPressed();
        assertEquals("Browse|What's New|Movies|TV", subNav());
        assertTrue(main.findViewById(R.id.home_button).isSelected());
        assertFalse(root.getArguments().getBoolean("EXTRA_IGNORE"));
        // Nothing is started: back from a page above the root does not ask to exit.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }
}
