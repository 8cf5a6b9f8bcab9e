/*
 * Checks MainActivity's browse screens against StoreServer: What's New, Movies, TV and Search. It
 * checks which titles fill the pager tiles, which images load into them, and what a click on a
 * tile, hero or result opens. It also covers pages left before their answers or failures arrive,
 * and the popup shown when the store cannot be reached. The helpers read tile titles from the view
 * tree, read the top-left pixel of a loaded image, and click sub-navigation rows or keyboard keys,
 * then wait on NetworkManager's worker through App.settle. The last two tests parse JSON directly
 * through HeroPromoRequest and Product, without the UI.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.adapters.MoviePagerAdapter;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.fragments.SearchFragment;
import com.belritro.sonypicturesstore.model.Product;
import com.belritro.sonypicturesstore.network.request.HeroPromoRequest;
import com.belritro.ultra720.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** What's New, Movies, TV and Search against the store stand-in (its placeholder PNGs differ in colour per image kind). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends App {
    /**
     * These are the expected top-left pixels of the server's images, one for each image kind;
     * color's result is compared with them. All of them have an alpha of FF, so none equals the 0
     * that color returns while no image is loaded.
     */
    static final int THUMBNAIL = 0xFFC83C3C, LANDSCAPE = 0xFF3CA050, HERO_1 = 0xFFDC961E, HERO_2 = 0xFF8C3CAA;

    @Before
    public void setUp() throws Exception {
        // SearchFragment keeps its last query in a static field, which outlives the activity from
        // one test to the next. Clearing it stops an earlier test's query from coming back into
        // the search bar.
        Field lastQuery = SearchFragment.class.getDeclaredField("lastQuery");
        lastQuery.setAccessible(true);
        lastQuery.set(null, null);
    }

    /** The non-empty tile titles under view, in tree order ("|" after each). */
    static String titles(View view) {
        // A movie_title view ends the walk on that branch, and an empty title adds nothing.
        if (view.getId() == R.id.movie_title)
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "|" : "";
        String out = "";
        // For a view that is not a ViewGroup, the loop condition fails at once, so that view adds
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            out += titles(((ViewGroup) view).getChildAt(i));
        return out;
    }

    /** The top-left pixel of the image loaded into the ImageView id under view, 0 while none is. */
    static int color(View view, int id) {
        // Expects the loader to set a BitmapDrawable. A null drawable means that no image has
        // arrived yet.
        BitmapDrawable image = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return image == null ? 0 : image.getBitmap().getPixel(0, 0);
    }

    static void subNav(MainActivity main, int index) {
        // The index counts rows of the sub-navigation list as these tests use them: 0 is What's
        // New, 1 is Movies, 2 is TV and 6 is the automation entry. Each row's first child is the
        // view that takes the click.
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(index)).getChildAt(0).performClick();
        App.settle();
    }

    /** Clicks the on-screen keys for keys ('<' is del). */
    private void type(String keys) {
        // Key ids are looked up by name, so 'h' clicks search_button_h and '<' clicks
        // search_button_del. settle runs once, after all the keys.
        for (char key : keys.toCharArray())
            main.findViewById(main.getResources().getIdentifier("search_button_" + (key == '<' ? "del" : key), "id", main.getPackageName())).performClick();
        App.settle();
    }

    private int shownSearchView() {
        // Returns the first visible view of the three in this order, or 0 if none of them is
        // visible.
        for (int id : new int[] {R.id.search_logo, R.id.search_no_results, R.id.search_results})
            if (main.findViewById(id).getVisibility() == View.VISIBLE)
                return id;
        return 0;
    }

    private String detailsTitle() {
        return ((TextView) main.findViewById(R.id.details_title)).getText().toString();
    }

    @Test
    public void whatsNewShowsUltraHeroesThenFeaturedTilesWithImagesAndEitherOpensDetails() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        View hero = main.findViewById(R.id.hero_topleft), tile = main.findViewById(R.id.top_row_one);
        // The titles and pixels are checked only once both hero layers and the first tile have an
        // image. If the images never arrive, settle gives up after 10 s and returns false, which
        // fails this assert.
        assertTrue(App.settle(() -> color(hero, R.id.movie_image_fg) != 0 && color(hero, R.id.movie_image_bg) != 0
                && color(tile, R.id.movie_image) != 0));
        // The hero promo's third title is tagged "hdr", not "ultra": three heroes, then one page of five tiles.
        assertEquals("The Ninth Meridian|Quantum Harbor|The Lantern Keepers|"
                + "The Lantern Keepers|Harborlight: Season 1|Saltwater Requiem|Clockwork Summer|Atlas of Small Things|",
                titles(pager));
        assertEquals(2, pager.getAdapter().getCount());
        // The hero's background layer shows the first hero image and its foreground shows the
        // second.
        assertEquals(HERO_1, color(hero, R.id.movie_image_bg));
        assertEquals(HERO_2, color(hero, R.id.movie_image_fg));
        assertEquals(THUMBNAIL, color(tile, R.id.movie_image));

        tile.performClick();
        App.settle();
        assertEquals("The Lantern Keepers", detailsTitle());
        // The tile click has replaced What's New with the details screen, so the test goes back
        // through the sub-navigation before clicking the hero.
        subNav(main, 0);
        main.findViewById(R.id.hero_bottomleft).performClick();
        App.settle();
        assertEquals("Quantum Harbor", detailsTitle());
    }

    @Test
    public void loadedImagesAreKeptInTheDiskCache() {
        View tile = main.findViewById(R.id.top_row_one);
        assertTrue(App.settle(() -> color(tile, R.id.movie_image) != 0));
        // The message lists the cache folder when the test fails. The thumbnail's URL path ends in
        // thumbnail.png, and the cached file keeps that ending.
        assertTrue(Arrays.toString(main.getCacheDir().list()),
                Arrays.stream(main.getCacheDir().list()).anyMatch(name -> name.endsWith("thumbnail.png")));
    }

    @Test
    public void moviesByTitleAndTvByNewestFillTheirGrids() {
        subNav(main, 1);
        // Movies are sorted alphabetically by title, while TV puts Season 2 before Season 1.
        assertEquals("Atlas of Small Things|Brass and Thunder|Clockwork Summer|Midnight at Cobalt Street|Quantum Harbor|"
                + "Saltwater Requiem|The Lantern Keepers|The Ninth Meridian|", titles(main.findViewById(R.id.viewpager)));
        subNav(main, 2);
        assertEquals("Harborlight: Season 2|Harborlight: Season 1|", titles(main.findViewById(R.id.viewpager)));
    }

    @Test
    public void aNewListForTheGridRebuildsItsPagesAndATileOpensTheTitleItShows() {
        subNav(main, 1);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The private list is copied before it is reversed, so the adapter only sees the new order
        // through setMovies.
        ArrayList<Product> movies = new ArrayList<>(ReflectionHelpers.<ArrayList<Product>>getField(pager.getAdapter(), "movies"));
        Collections.reverse(movies);
        ((MoviePagerAdapter) pager.getAdapter()).setMovies(movies);
        App.settle();
        // After the reverse, the second tile holds The Lantern Keepers. The click must open that
        // title, not the one that was in that slot before.
        assertTrue(titles(pager).startsWith("The Ninth Meridian|The Lantern Keepers|"));
        main.findViewById(R.id.top_row_two).performClick();
        App.settle();
        assertEquals("The Lantern Keepers", detailsTitle());
    }

    @Test
    public void searchTypedOnTheKeyboardShowsLogoNoResultsOrResultsAndAResultOpensDetails() {
        main.findViewById(R.id.search_button).performClick();
        App.settle();
        // With two letters the logo still shows. Typing 'harx' gives no results, and deleting back
        // to 'har' brings the results back.
        type("ha");
        assertEquals(R.id.search_logo, shownSearchView());
        type("rx");
        assertEquals(R.id.search_no_results, shownSearchView());
        type("<");
        assertEquals("har", ((TextView) main.findViewById(R.id.search_bar)).getText().toString());
        assertEquals(R.id.search_results, shownSearchView());
        ViewGroup results = main.findViewById(R.id.search_results);
        assertEquals("Harborlight: Season 1|Harborlight: Season 2|Quantum Harbor|", titles(results));

        // Child 2 is the third result, Quantum Harbor, in the order checked just above.
        results.getChildAt(2).performClick();
        App.settle();
        assertEquals("Quantum Harbor", detailsTitle());
    }

    @Test
    public void leavingSearchAsItsResultsArePostedToItDoesNotCrash() throws Exception {
        main.findViewById(R.id.search_button).performClick();
        App.settle();
        // The keys are typed inside answerWithoutRunning, so the search is answered but its result
        // is still queued on the UI thread when Home is pressed. settle then runs that result
        // after the search screen has been left.
        App.answerWithoutRunning(() -> {
            for (char key : "har".toCharArray())
                main.findViewById(main.getResources().getIdentifier("search_button_" + key, "id", main.getPackageName())).performClick();
        });
        main.findViewById(R.id.home_button).performClick();
        App.settle();
        assertTrue(titles(main.findViewById(R.id.viewpager)).startsWith("The Ninth Meridian|"));
    }

    @Test
    public void searchSendsNoRequestUnderThreeCharactersAndAnUnreachableStoreGivesPopup5() {
        // With the server stopped, only a request that is actually sent can fail. 'ha' sends none,
        // so no popup starts; the third letter sends one, and its failure starts popup 5.
        store.stop();
        main.findViewById(R.id.search_button).performClick();
        App.settle();
        type("ha");
        assertEquals(R.id.search_logo, shownSearchView());
        assertNull(shadowOf(main).getNextStartedActivity());
        type("r");
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("EXTRA_REQUEST_CODE", -1));
    }

    @Test
    public void unreachableStoreOnMoviesGivesPopup5WhoseRetryLoadsThePageAgain() throws Exception {
        store.stop();
        subNav(main, 1);
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(5, popup.getIntExtra("EXTRA_REQUEST_CODE", -1));
        // The server is started again before the popup's result comes back. Returning result code
        // 4 for the popup's request makes Movies load again.
        store = App.startStore();
        shadowOf(main).receiveResult(popup, 4, null);
        App.settle();
        assertTrue(titles(main.findViewById(R.id.viewpager)).startsWith("Atlas of Small Things|Brass and Thunder|"));
    }

    @Test
    public void pagesLeftBeforeTheirAnswersOrFailuresArriveKeepLaterRequestsAnswering() throws Exception {
        // App starts signed out, so a token is saved here, and the library's Recently Added then
        // has an account to ask for.
        SecureStore.saveAccessToken(main, store.issueToken("avery.quill@example.com"));
        // In the first round, the held requests are answered after their pages are left. In the
        // second round, the server is stopped, so the same requests fail after their pages are
        // left.
        for (boolean reachable : new boolean[] {true, false}) {
            if (!reachable)
                store.stop();
            // Movies, TV and the library's Recently Added are each left for the next before the worker answers.
            App.withWorkerHeld(() -> {
                // Rows 1 and 2 are Movies and TV. Idling after each click lets the page send its
                // request, which then waits because the worker is held.
                for (int item = 1; item <= 2; item++) {
                    ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
                    ((ViewGroup) list.getChildAt(item)).getChildAt(0).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                main.findViewById(R.id.library_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                main.findViewById(R.id.home_button).performClick();
            });
        }
        // With a fresh server, What's New must still fill, so none of the earlier requests that
        // were left behind stopped the worker from answering.
        store = App.startStore();
        main.findViewById(R.id.home_button).performClick();
        App.settle();
        assertTrue(titles(main.findViewById(R.id.viewpager)).startsWith("The Ninth Meridian|"));
    }

    @Test
    public void heroPromoKeepsOnlyTitlesTaggedExactlyUltra() {
        // createResponse gives a response object that parse can fill from a string, so no request
        // is sent.
        HeroPromoRequest.HeroPromoResponse heroes = (HeroPromoRequest.HeroPromoResponse) new HeroPromoRequest(main).createResponse();
        // Only A and D have the exact lower-case tag "ultra": B's "Ultra" differs in case and C
        // has no tags. That leaves two titles, with D second.
        heroes.parse("{\"titles\":[{\"title\":\"A\",\"tags\":[\"hdr\",\"ultra\"]},{\"title\":\"B\",\"tags\":[\"Ultra\"]},"
                + "{\"title\":\"C\"},{\"title\":\"D\",\"tags\":[\"ultra\"]}]}");
        assertEquals(2, heroes.getHeroTitles().size());
        assertEquals("D", heroes.getHeroTitles().get(1).getTitle());
    }

    @Test
    public void productTypeComesFromDetailsUrlAndEpisodesTakeTheLandscapeThumbnail() throws Exception {
        String images = "\"images\":[{\"url\":\"/l\",\"tags\":[\"landscape-thumbnail\"]},{\"url\":\"/t\",\"tags\":[\"poster\",\"thumbnail\"]}]";
        // The type comes from the path segment after /store/. Here movie gives 0, season gives 1
        // and episode gives 2, and bundle also gives 0.
        String[] urls = {"/store/movie/1", "/store/season/2", "/store/episode/3", "/store/bundle/4"};
        int[] types = {0, 1, 2, 0};
        for (int i = 0; i < urls.length; i++) {
            Product product = new Product(new JSONObject("{\"details_url\":\"" + urls[i] + "\"," + images + "}"));
            assertEquals(urls[i], types[i], product.getProductType());
            // Only an episode, type 2, takes the landscape-thumbnail image. The others take the
            // image tagged thumbnail, which here also carries the poster tag.
            assertEquals(urls[i], types[i] == 2 ? "/l" : "/t", product.getThumbnailUrl());
        }
        // Without an images array, the thumbnail URL is null, not an empty string.
        assertNull(new Product(new JSONObject("{\"details_url\":\"/store/movie/5\"}")).getThumbnailUrl());
    }
}
