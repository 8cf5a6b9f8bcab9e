/*
 * Checks the library section of MainActivity under Robolectric. Each test saves an access token
 * issued by the inherited store server, clicks the library button, and then reads the visible
 * MovieView tiles in the current page's view pager. Sub-navigation items are clicked by index to
 * switch between Recently Added, Rentals, A-Z, the genre pages and the last page checked. Tile
 * clicks are checked for the popup request code they start or for the details fragment they open.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.adapters.MovieView;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.fragments.BrowseFragment;
import com.belritro.sonypicturesstore.fragments.ProductDetailsFragment;
import com.belritro.ultra720.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends App {

    /**
     * The token must be saved before the click. NavigationTest shows that without one, the library
     * button starts sign-in popup 2 instead of opening the library.
     */
    private void openLibrary(String email) {
        SecureStore.saveAccessToken(main, store.issueToken(email));
        main.findViewById(R.id.library_button).performClick();
        App.settle();
    }

    /**
     * The page is whatever fragment currently sits in R.id.fragment_container, so it is looked up
     * again after every navigation.
     */
    private Fragment page() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the library sub-nav item at index and returns the titles the page shows, '|'-separated. */
    private String subNavPage(int index) {
        // Each list child is a container whose first child is the clickable item. Index 0 is the
        // first item under the sub-nav title, so 1 is Rentals, 2 is A-Z and 3 onward are the
        // genres.
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(index)).getChildAt(0).performClick();
        App.settle();
        return titles();
    }

    /** The shown tiles of the page, in order. */
    private List<MovieView> tiles() {
        List<MovieView> found = new ArrayList<>();
        tiles(page().getView().findViewById(R.id.viewpager), found);
        return found;
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, along with everything under it, so
     * tiles inside a hidden parent are left out. A MovieView is collected without looking inside
     * it.
     */
    private static void tiles(View view, List<MovieView> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof MovieView)
            found.add((MovieView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                tiles(((ViewGroup) view).getChildAt(i), found);
    }

    private static String title(MovieView tile) {
        return ((TextView) tile.findViewById(R.id.movie_title)).getText().toString();
    }

    /** The titles of the shown tiles (their labels show only on focus), '|'-separated. */
    private String titles() {
        return tiles().stream().map(LibraryTest::title).collect(Collectors.joining("|"));
    }

    private MovieView tile(String title) {
        // Takes the first visible tile whose title matches exactly. get() throws
        // NoSuchElementException when no such tile is shown, which fails the test.
        return tiles().stream().filter(t -> title(t).equals(title)).findFirst().get();
    }

    @Test
    public void recentlyAddedIsInPurchaseDateOrderAndAToZInTitleOrder() {
        openLibrary("avery.quill@example.com");
        assertEquals("Midnight at Cobalt Street|Harborlight: Season 1|Quantum Harbor|Brass and Thunder|Atlas of Small Things|Velvet Static", titles());
        // Index 2 is A-Z: the same six titles, sorted by title.
        assertEquals("Atlas of Small Things|Brass and Thunder|Harborlight: Season 1|Midnight at Cobalt Street|Quantum Harbor|Velvet Static", subNavPage(2));
    }

    @Test
    public void rentalGenreAndTvPagesFilterTheLoadedList() {
        openLibrary("avery.quill@example.com");
        assertEquals("Midnight at Cobalt Street", subNavPage(1));
        // Action, Bio, Comedy, Drama, Documentary, Educational, Family, Fantasy, Foreign, History, Horror, Music,
        // Sci-Fi, Special Interest: each page keeps the Recently Added list's titles of exactly its genre.
        String[] genres = {"Quantum Harbor", "Brass and Thunder", "", "Midnight at Cobalt Street|Harborlight: Season 1",
                "Atlas of Small Things", "Atlas of Small Things", "", "", "", "", "", "Brass and Thunder|Velvet Static",
                "Quantum Harbor", ""};
        // Genre pages start at sub-nav index 3, so genres[i] is compared with item 3 + i. An empty
        // string means no tiles, and only then must the placeholder text be shown.
        for (int i = 0; i < genres.length; i++) {
            assertEquals(genres[i], subNavPage(3 + i));
            assertEquals(genres[i].isEmpty(), page().getView().findViewById(R.id.placeholder_text).isShown());
        }
        // Index 17 comes after the fourteen genre items at indices 3 to 16, and it keeps only the
        // one season title.
        assertEquals("Harborlight: Season 1", subNavPage(17));
    }

    @Test
    public void anEmptyLibraryShowsThePlaceholder() {
        // This account yields no tiles at all, so the joined titles are empty and the placeholder
        // is visible.
        openLibrary("rowan.teller@example.com");
        assertEquals("", titles());
        assertTrue(page().getView().findViewById(R.id.placeholder_text).isShown());
    }

    @Test
    public void aTitleWithSpsTitleFalseShowsPopup15() {
        openLibrary("avery.quill@example.com");
        tile("Velvet Static").performClick();
        // Request code 15 is read from the next started activity. The page is still a
        // BrowseFragment, so the click opened no details page.
        assertEquals(15, shadowOf(main).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
        assertTrue(page() instanceof BrowseFragment);
    }

    @Test
    public void anOwnedTitlesDetailsShowPlay() {
        openLibrary("avery.quill@example.com");
        tile("Quantum Harbor").performClick();
        // The click's work is settled before the container is checked for ProductDetailsFragment
        // and for a PLAY label among its texts.
        App.settle();
        assertTrue(page() instanceof ProductDetailsFragment);
        assertTrue(App.texts(page().getView()).contains("PLAY"));
    }
}
