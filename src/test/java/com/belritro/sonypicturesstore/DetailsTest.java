/*
 * Checks the product details screen that a tile or hero click puts in the fragment container. It
 * checks the screen's text in view order through App.texts, its images by their top-left pixel, a
 * season's episode list, remote focus on its buttons, and recovery when the store cannot be
 * reached. Each test starts on What's New, signed out unless it saves a token, and opens details
 * with a click followed by App.settle.
 */
package com.belritro.sonypicturesstore;

import static com.belritro.sonypicturesstore.BrowseTest.color;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.ultra720.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Product details opened from What's New and Movies against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends App {

    private String details() {
        // App.texts skips views that are not visible and empty TextViews, so a button the title
        // lacks leaves no line.
        return App.texts(main.findViewById(R.id.fragment_container));
    }

    private void open(int tile) {
        main.findViewById(tile).performClick();
        App.settle();
    }

    @Test
    public void movieNotOwnedShowsItsHeaderAndTheBuyAndRentButtons() {
        // Signed in with an empty library: the entitlements call answers that nothing is owned.
        SecureStore.saveAccessToken(main, store.issueToken("rowan.teller@example.com"));
        open(R.id.hero_topleft);
        View screen = main.findViewById(R.id.fragment_container);
        // The image can arrive after the text, so the test waits for its first pixel before
        // comparing it with the thumbnail colour.
        assertTrue(App.settle(() -> color(screen, R.id.details_image) != 0));
        assertEquals(BrowseTest.THUMBNAIL, color(screen, R.id.details_image));
        assertEquals("The Ninth Meridian\n"
                + "Buy UHD\n22.99\nRent UHD Rental\n5.99\n10-MIN PREVIEW\nTRAILER\nPREVIEW EXTRAS\n"
                + "PG-13\n142 min | 2024 | 4K UHD | UHD Rental |  | \n"
                + "Mapmakers on a failing expedition argue over where one country ends and the next begins.\n"
                + "Rating: War violence and brief strong language\nGenre: History, Drama, Foreign\nStudio: Meridian Line Pictures\n"
                + "© 2024 Meridian Line Pictures. All rights reserved.\n", details());
        // Each of the five buttons takes the remote's focus and is then wholly on screen.
        ViewGroup buttons = main.findViewById(R.id.details_button_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // requestFocusFromTouch gives a button focus the way the remote does. After settle,
            // any scrolling the focus causes has run, and the button's visible part must be as
            // wide as the button itself.
            assertTrue(button.requestFocusFromTouch());
            App.settle();
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown));
            assertEquals(button.getWidth(), shown.width());
        }
    }

    @Test
    public void movieWithoutTrailerOrExtrasGetsNoSuchButton() {
        BrowseTest.subNav(main, 1);
        open(R.id.top_row_one);
        // Compares only up to the first rating line. Without a trailer or extras, the buttons end
        // at 10-MIN PREVIEW and go straight on to the rating.
        assertEquals("Atlas of Small Things\nBuy UHD\n12.99\n10-MIN PREVIEW\nPG\n", details().substring(0, details().indexOf("PG\n") + 3));
    }

    @Test
    public void seasonListsItsEpisodesAndAnEpisodeOpensItsOwnDetails() {
        open(R.id.top_row_two);
        // A season's text starts with its label and title, and ends with a label and a title for
        // each episode.
        assertTrue(details().startsWith("Season 1\nHarborlight: Season 1\nBuy UHD\n"));
        assertTrue(details().endsWith("Episode 1\nHarborlight: The Fog Bell\nEpisode 2\nHarborlight: Low Tide\n"
                + "Episode 3\nHarborlight: Signal Fires\n"));
        // episode_image2 is the second episode's image. Episodes take the landscape thumbnail, so
        // its colour is LANDSCAPE, not THUMBNAIL.
        assertTrue(App.settle(() -> color(main.findViewById(R.id.details_recycler), R.id.episode_image2) != 0));
        assertEquals(BrowseTest.LANDSCAPE, color(main.findViewById(R.id.details_recycler), R.id.episode_image2));

        open(R.id.episode2);
        // An episode's text goes from its title straight to VIEW ALL EPISODES, and then to its
        // rating.
        assertTrue(details().startsWith("Episode 2\nHarborlight: Low Tide\nVIEW ALL EPISODES\nTV-14\n49 min | 2022 |  | \n"));
    }

    @Test
    public void seasonWhoseEpisodeHasAnImageWithoutTagsStillListsItsEpisodes() {
        // The TV grid's first tile is Season 2, whose episode data include an image without tags.
        BrowseTest.subNav(main, 2);
        open(R.id.top_row_one);
        assertTrue(details().endsWith("Episode 1\nHarborlight: Return Passage\nEpisode 2\nHarborlight: Dead Reckoning\n"
                + "Episode 3\nHarborlight: The Last Keeper\n"));
    }

    @Test
    public void anEpisodeRowBoundAgainAfterShowingAShortRowShowsEveryEpisode() {
        open(R.id.top_row_two);
        // The season is taken from the fragment's arguments so that its episode list can be
        // changed in place, under the adapter that shows it.
        Product season = (Product) main.getFragmentManager().findFragmentById(R.id.fragment_container).getArguments().getSerializable("EXTRA_PRODUCT");
        RecyclerView list = main.findViewById(R.id.details_recycler);
        // The third episode is removed first so that the row shows two. Adding it back must show
        // all three again, not keep the shorter row.
        Product last = season.getDetail().getEpisodes().remove(2);
        list.getAdapter().notifyDataSetChanged();
        App.settle();
        assertTrue(details().endsWith("Episode 2\nHarborlight: Low Tide\n"));
        season.getDetail().getEpisodes().add(last);
        list.getAdapter().notifyDataSetChanged();
        App.settle();
        assertTrue(details().endsWith("Episode 2\nHarborlight: Low Tide\nEpisode 3\nHarborlight: Signal Fires\n"));
    }

    @Test
    public void detailsLeftBeforeTheirLoadFailsKeepLaterRequestsAnswering() throws Exception {
        store.stop();
        // The details request is sent while the worker is held, and Home leaves the screen before
        // its failure is delivered.
        App.withWorkerHeld(() -> {
            main.findViewById(R.id.top_row_one).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.home_button).performClick();
        });
        // A details load from the restarted server must still be answered after the earlier
        // request was left.
        store = App.startStore();
        main.findViewById(R.id.home_button).performClick();
        App.settle();
        open(R.id.top_row_one);
        assertTrue(details().startsWith("The Lantern Keepers\n"));
    }

    @Test
    public void failedLoadShowsPopup5WhoseRetryLoadsAgain() throws Exception {
        store.stop();
        open(R.id.top_row_one);
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(5, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        store = App.startStore();
        // Returning result code 4 for popup 5's request makes the details load again once the
        // server is up.
        shadowOf(main).receiveResult(popup, 4, null);
        App.settle();
        assertTrue(details().startsWith("The Lantern Keepers\nBuy UHD\n19.99\nRent UHD Rental\n4.99\n"));
    }
}
