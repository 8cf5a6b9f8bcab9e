/*
 * Exercises code redemption from the redeem page of the main activity: codes are typed key by key
 * on its on-screen keyboard, checked in the sixteen boxes and submitted. The success page, the
 * error text, the sub navigation and the library's Recently Added grid are then read back. An
 * n-of-m code makes main start a selection activity. The test starts it from the queued intent
 * kept in request, and feeds its result back to main with that same intent. Further tests cover
 * the selection limit and header count, how the selection adapter lays out its rows, and a
 * redemption whose answer comes after the page was left.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.adapters.MovieView;
import com.belritro.sonypicturesstore.adapters.RedeemAdapter;
import com.belritro.sonypicturesstore.fragments.BrowseFragment;
import com.belritro.sonypicturesstore.fragments.HelpFragment;
import com.belritro.sonypicturesstore.fragments.RedeemFragment;
import com.belritro.sonypicturesstore.fragments.RedeemSuccessFragment;
import com.belritro.sonypicturesstore.model.Movie;
import com.belritro.sonypicturesstore.network.NetworkManager;
import com.belritro.sonypicturesstore.network.request.UserRequest;
import com.belritro.ultra720.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends App {
    /**
     * The intent main queued for the selection screen, kept so later receiveResult calls can name
     * the request it answered.
     */
    private Intent request;

    @Override
    protected String account() {
        return "rowan.teller@example.com";
    }

    /**
     * Every test starts on the redeem page opened from the main navigation.
     */
    @Before
    public void setUp() throws Exception {
        main.findViewById(R.id.redeem_button).performClick();
        App.settle();
    }

    private Fragment page() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Types code on the redeem page's on-screen keyboard (letters go in upper case). */
    private void type(String code) {
        // Each character maps to a button id: for example "A7" becomes the ids search_button_a and
        // search_button_7. A character with no such button makes getIdentifier return 0, and
        // findViewById then gives null.
        for (char c : code.toLowerCase().toCharArray())
            main.findViewById(main.getResources().getIdentifier("search_button_" + c, "id", main.getPackageName())).performClick();
    }

    /** Types code, checks that the boxes show it and submits it. */
    private void submit(String code) {
        type(code);
        StringBuilder boxes = new StringBuilder();
        // The code is compared with boxes 1 to 16 joined together, so only a 16-character code can
        // pass this assert.
        for (int i = 1; i <= 16; i++)
            boxes.append(((TextView) main.findViewById(main.getResources().getIdentifier("redeem_box_" + i, "id", main.getPackageName()))).getText());
        assertEquals(code, boxes.toString());
        main.findViewById(R.id.redeem_submit_button).performClick();
        App.settle();
    }

    private int posters() {
        return ((RecyclerView) main.findViewById(R.id.movies_selected)).getChildCount();
    }

    private String subNav() {
        // Newlines become '|' so the sub navigation labels compare as one line, such as
        // "Browse|What's New|Movies|TV".
        return App.texts(main.findViewById(R.id.sub_navigation)).trim().replace('\n', '|');
    }

    /** The titles of the library's Recently Added page, '|'-separated. */
    private String library() {
        main.findViewById(R.id.library_button).performClick();
        App.settle();
        StringBuilder titles = new StringBuilder();
        // The grid is the pager's first child. Tiles are collected through getFocusables, and only
        // visible MovieViews count.
        ViewGroup grid = (ViewGroup) ((ViewGroup) page().getView().findViewById(R.id.viewpager)).getChildAt(0);
        for (View tile : grid.getFocusables(View.FOCUS_FORWARD))
            if (tile instanceof MovieView && tile.getVisibility() == View.VISIBLE)
                titles.append('|').append(title(tile));
        // This needs at least one visible tile. With none, substring(1) on the empty builder
        // throws.
        return titles.substring(1);
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.movie_title)).getText().toString();
    }

    /** Submits the n-of-m code and starts the selection screen MainActivity asked for (as request). */
    private RedeemNofMActivity selection() throws Exception {
        submit("PICK2X6B9T4Y7Q3Z");
        // peek keeps the intent queued, so follow can still start it, and request keeps it for
        // later results.
        request = shadowOf(main).peekNextStartedActivity();
        RedeemNofMActivity selection = App.follow(main);
        App.settle();
        return selection;
    }

    /** Clicks the tile with that title on the selection screen. */
    private static void pick(RedeemNofMActivity selection, String title) {
        // Every tile with a matching title is clicked, so each call toggles that title once.
        for (View tile : selection.findViewById(R.id.movie_selection).getFocusables(View.FOCUS_FORWARD))
            if (tile instanceof MovieView && title(tile).equals(title))
                tile.performClick();
    }

    /** Top and bottom titles of each row, in row order; a hidden slot gives "". */
    private static String rowTitles(RecyclerView rows) {
        StringBuilder titles = new StringBuilder();
        // Each row holds two slots. For example, three movies give "A|B|C|", because the second
        // row's bottom slot is hidden and adds an empty entry.
        for (int i = 0; i < rows.getChildCount(); i++)
            for (int slot : new int[] {R.id.redeem_top_movie, R.id.redeem_bottom_movie}) {
                View tile = rows.getChildAt(i).findViewById(slot);
                titles.append('|').append(tile.getVisibility() == View.VISIBLE ? title(tile) : "");
            }
        return titles.substring(1);
    }

    private static Movie movie(String title) throws Exception {
        // A minimal movie with only title, value and profile, enough for the adapter to bind a
        // tile.
        return new Movie(new JSONObject().put("title", title).put("value", 1).put("profile", "UHD"));
    }

    private static String header(RedeemNofMActivity selection) {
        return (((TextView) selection.findViewById(R.id.redeem_nofm_header_left)).getText() + " | "
                + ((TextView) selection.findViewById(R.id.redeem_nofm_header_right)).getText()).replace("\u200B", "");
    }

    @Test
    public void singleMultiAndUnlimitedCodesRedeemToTheSuccessPageWhoseButtonsOpenBrowseAndTheLibrary() {
        submit("MULTI8P2R6N4JH5S");
        assertTrue(page() instanceof RedeemSuccessFragment);
        // This multi-title code shows two posters, and the sub navigation is hidden while the
        // success page is up.
        assertEquals(2, posters());
        assertFalse(main.findViewById(R.id.sub_navigation).isShown());
        main.findViewById(R.id.browse_movies_button).performClick();
        App.settle();
        assertTrue(page() instanceof BrowseFragment);
        assertEquals("Browse|What's New|Movies|TV", subNav());

        main.findViewById(R.id.redeem_button).performClick();
        App.settle();
        // Each later code is typed on a freshly opened redeem page, because submit expects empty
        // boxes before typing.
        submit("ONCE4K7Q2M9XW3RT");
        main.findViewById(R.id.redeem_button).performClick();
        App.settle();
        submit("OPEN3V9L2C7D5F8G");
        assertEquals(1, posters());
        main.findViewById(R.id.goto_library_button).performClick();
        App.settle();
        assertTrue(subNav().startsWith("Library|Recently Added|"));
        assertEquals("Clockwork Summer|Saltwater Requiem|The Lantern Keepers|The Ninth Meridian",
                Arrays.stream(library().split("\\|")).sorted().collect(Collectors.joining("|")));
    }

    @Test
    public void anUnknownCodeShowsTheErrorAndClearsTheBoxes() {
        submit("ZZZZ4K7Q2M9XW3RT");
        assertTrue(main.findViewById(R.id.redeem_error).isShown());
        // The first box is empty again after the refused code.
        assertEquals("", ((TextView) main.findViewById(R.id.redeem_box_1)).getText().toString());
        assertTrue(page() instanceof RedeemFragment);
    }

    @Test
    public void nOfMPicksExactlyNTitlesAndRedeemsThemToTheSuccessPage() throws Exception {
        RedeemNofMActivity selection = selection();
        assertEquals("Select two UHD titles below to add to your library. | 0 of 2 selected", header(selection));
        pick(selection, "Clockwork Summer");
        // Redeeming with one of two picks gives popup 8, and no redemption is made.
        selection.findViewById(R.id.redeem_button).performClick();
        assertEquals(8, shadowOf(selection).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));

        pick(selection, "The Ninth Meridian");
        selection.findViewById(R.id.redeem_button).performClick();
        Intent popup = shadowOf(selection).getNextStartedActivity();
        assertEquals(4, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        // Answering the confirmation popup 4 with 1 makes the redemption, and the selection closes
        // with a result that main turns into the success page.
        shadowOf(selection).receiveResult(popup, 1, null);
        App.settle();
        assertTrue(selection.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        App.settle();
        assertTrue(page() instanceof RedeemSuccessFragment);
        assertEquals(2, posters());
        // The library lists the two titles in the reverse of their pick order.
        assertEquals("The Ninth Meridian|Clockwork Summer", library());
    }

    @Test
    public void aRedeemThatFailsShowsTheErrorPopupAndKeepsTheSelection() throws Exception {
        RedeemNofMActivity selection = selection();
        pick(selection, "Clockwork Summer");
        pick(selection, "The Ninth Meridian");
        selection.findViewById(R.id.redeem_button).performClick();
        Intent popup = shadowOf(selection).getNextStartedActivity();
        // The store is gone when the user confirms.
        store.stop();
        shadowOf(selection).receiveResult(popup, 1, null);
        App.settle();
        assertFalse(selection.isFinishing());
        assertEquals(6, shadowOf(selection).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
        // A new store is started and assigned so the store field again refers to a running store.
        store = App.startStore();
    }

    @Test
    public void backFromTheSelectionKeepsTheRedeemPageAndResult102OpensItAgain() throws Exception {
        selection();
        Object redeemPage = page();
        // A cancelled selection leaves the same redeem fragment instance in place.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        App.settle();
        assertSame(redeemPage, page());
        // Result 102 replaces the page with a new RedeemFragment instance, hence the identity
        // check.
        shadowOf(main).receiveResult(request, 102, new Intent());
        App.settle();
        assertTrue(page() instanceof RedeemFragment && page() != redeemPage);
    }

    @Test
    public void theSelectionStopsAtNAndTheHeaderCountsThePicks() throws Exception {
        RedeemNofMActivity selection = selection();
        pick(selection, "The Lantern Keepers");
        // The third pick, Clockwork Summer, is refused at the limit. Picking The Lantern Keepers
        // again deselects it, and the count drops to 1.
        pick(selection, "Saltwater Requiem");
        pick(selection, "Clockwork Summer");
        assertEquals("Select two UHD titles below to add to your library. | 2 of 2 selected", header(selection));
        pick(selection, "The Lantern Keepers");
        assertEquals("Select two UHD titles below to add to your library. | 1 of 2 selected", header(selection));
        pick(selection, "Clockwork Summer");
        selection.findViewById(R.id.redeem_button).performClick();
        // With two titles picked again, redeem reaches confirmation popup 4, so the refused pick
        // was never counted.
        assertEquals(4, shadowOf(selection).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
    }

    @Test
    public void eachSelectionRowShowsTwoMoviesInListOrder() throws Exception {
        RecyclerView rows = selection().findViewById(R.id.movie_selection);
        // The four listed movies fill two rows, in list order from top to bottom.
        assertEquals("The Lantern Keepers|Saltwater Requiem|Clockwork Summer|The Ninth Meridian", rowTitles(rows));
        RedeemAdapter adapter = (RedeemAdapter) rows.getAdapter();
        adapter.setMovies(new ArrayList<>(Arrays.asList(movie("A"), movie("B"), movie("C"))));
        adapter.notifyDataSetChanged();
        App.settle();
        assertEquals("A|B|C|", rowTitles(rows));
        adapter.setMovies(new ArrayList<>(Arrays.asList(movie("A"), movie("B"), movie("C"), movie("D"))));
        adapter.notifyDataSetChanged();
        App.settle();
        assertEquals("A|B|C|D", rowTitles(rows));
    }

    @Test
    public void theBoxesShowTheCodeAgainWhenThePageComesBackFromTheBackStack() {
        // The help page is put over the redeem page and popped. submit then checks that the
        // recreated boxes show the typed code.
        main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new HelpFragment()).addToBackStack(null).commit();
        App.settle();
        main.getFragmentManager().popBackStackImmediate();
        submit("ZZZZ4K7Q2M9XW3RT");
        assertTrue(main.findViewById(R.id.redeem_error).isShown());
    }

    @Test
    public void aRedemptionFailingAfterThePageWasLeftKeepsLaterRequestsAnswering() {
        // Stands in for a slow answer: the worker waits in it until answer is counted down.
        CountDownLatch reached = new CountDownLatch(1), answer = new CountDownLatch(1);
        // Stands in for a slow answer: the worker waits in it until answer is counted down.
        UserRequest slow = new UserRequest(new ContextWrapper(main) {
            @Override
            public Object getSystemService(String name) {
                reached.countDown();
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getSystemService(name);
            }
        });
        // Submitted twice: both look-ups answer, then the worker waits before either post.
        synchronized (ReflectionHelpers.getField(NetworkManager.getInstance(), "requests")) {
            type("ONCE4K7Q2M9XW3RT");
            main.findViewById(R.id.redeem_submit_button).performClick();
            main.findViewById(R.id.redeem_submit_button).performClick();
            NetworkManager.getInstance().enqueue(slow);
        }
        // Waits until the worker is inside the slow request before the page is left.
        App.settle(() -> reached.getCount() == 0);
        // The redeem page is left while both posts are still pending.
        main.findViewById(R.id.home_button).performClick();
        // The first post redeems the code, the second is refused after the page was left.
        answer.countDown();
        App.settle();
        // The fragment container still shows a title after this, which requires later requests to
        // keep being answered.
        assertTrue(App.texts(main.findViewById(R.id.fragment_container)).contains("The Ninth Meridian"));
    }

    @Test
    public void leavingTheSuccessPageByTheMainNavOrBackShowsTheSubNavAgain() {
        submit("OPEN3V9L2C7D5F8G");
        // Leaving the success page by the main navigation brings the sub navigation back.
        main.findViewById(R.id.search_button).performClick();
        App.settle();
        assertTrue(main.findViewById(R.id.sub_navigation).isShown());

        main.findViewById(R.id.redeem_button).performClick();
        App.settle();
        submit("OPEN3V9L2C7D5F8G");
        assertFalse(main.findViewById(R.id.sub_navigation).isShown());
        // Back from the success page shows the Browse sub navigation again.
        main.onBackPressed();
        assertEquals("Browse|What's New|Movies|TV", subNav());
    }
}
