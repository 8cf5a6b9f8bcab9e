/*
 * Drives the content-automation run, opened from Settings, against a StoreServer with one account
 * signed in and storage and phone permissions granted. It then checks the CSV report the run
 * writes to the AutomatedTest folder on external storage. Each test writes an exclusion list,
 * opens the run through the Settings sub-navigation and presses Short Test. The report is read
 * back from disk after every step, because the run writes it as it goes. Any PlayerActivity the
 * run starts is built by the test, and its result is handed back to the run.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.belritro.sonypicturesstore.analytics.LanguageManager;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.automation.ContentTestActivity;
import com.belritro.ultra720.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class AutomationTest {
    private StoreServer store;
    private ContentTestActivity test;
    /**
     * The run reads exclusionList.csv from this folder and writes test_data.csv to it. The folder
     * is created in setUp so that start can write the exclusion file into it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "AutomatedTest");

    @Before
    public void setUp() throws Exception {
        store = App.startStore();
        SecureStore.saveAccessToken(RuntimeEnvironment.getApplication(), store.issueToken("avery.quill@example.com"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        folder.mkdirs();
        // LanguageManager keeps its instance in a static field, which lives on across tests in the
        // same process; clearing it makes each test build a new one.
        ReflectionHelpers.setStaticField(LanguageManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private String csv() {
        // A missing or unreadable report reads as empty, so the polling conditions below stay
        // false until the file exists.
        try {
            return new String(Files.readAllBytes(new File(folder, "test_data.csv").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens the automation run from Settings with these titles excluded and presses Short Test. */
    private void start(String exclusions) throws Exception {
        Files.write(new File(folder, "exclusionList.csv").toPath(), exclusions.getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.settle();
        main.findViewById(R.id.settings_button).performClick();
        App.settle();
        // The seventh entry of the Settings list opens the automation screen, and follow builds
        // the activity that the click started.
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(6)).getChildAt(0).performClick();
        test = App.follow(main);
        // The sep line declares '^' as the column separator; the header is already written when
        // the screen opens, before any title is tested.
        assertTrue(csv().startsWith("sep=^\nTitle^ Genres^ Tags^ Description^ Release Date^ Duration^ Studio^ Copyright^ US Rating^ Rating Reason^Thumbnail Url^"));
        test.findViewById(R.id.short_test).performClick();
    }

    @Test
    public void shortRunWritesARowPerTitleWithImageChecksAndPlayerResultsAndSkipsExcludedTitles() throws Exception {
        start("Quantum Harbor\nMidnight at Cobalt Street\nAtlas of Small Things\nHarborlight: Season 1\n");
        // Plays each player the run starts, as the host would, and hands its result back.
        for (int step = 0; step < 12 && !csv().endsWith("Finished"); step++) {
            // Waits until the run either starts a player or writes Finished. The loop is capped at
            // 12 rounds, so a run that stalls fails the row count instead of hanging.
            App.settle(() -> shadowOf(test).peekNextStartedActivity() != null || csv().endsWith("Finished"));
            Intent next = shadowOf(test).getNextStartedActivity();
            if (next != null) {
                PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
                App.settle(player::isFinishing);
                // The player's own result code and result intent go back to the automation screen,
                // so the run can record them and go on.
                shadowOf(test).receiveResult(next, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
            }
        }
        String[] rows = csv().split("\n");
        // The sep line and the header take rows 0 and 1, the two titles that are not excluded take
        // rows 2 and 3, and Finished must be the sixth and last line.
        assertEquals(6, rows.length);
        // Each image check is written as the image's URL on the test server, followed by the HTTP
        // status. The format is filled with the four image kinds in the order the row lists them.
        String image = "^ http://127.0.0.1:" + store.port() + "/media/%s.png^ 200";
        assertTrue(rows[2], rows[2].startsWith("Brass and Thunder^ "));
        assertTrue(rows[2], rows[2].contains(String.format(image + image + image + image, "thumbnail", "background", "hero_1", "hero_2")));
        assertTrue(rows[2], rows[2].endsWith("^ Success^Not Present^ Success - EN - Success, ^"));
        assertTrue(rows[3], rows[3].startsWith("Velvet Static^ "));
        // Velvet Static has two Not Present columns where Brass and Thunder has Success and Not
        // Present, but both rows end with the same player result.
        assertTrue(rows[3], rows[3].endsWith("^ 200^ Not Present^ Not Present^ Success - EN - Success, ^"));
        assertEquals("Finished", rows[5]);
    }

    @Test
    public void anEpisodeWithoutAStreamLeavesAnEmptyRowAndStartsNothing() throws Exception {
        start("Quantum Harbor\nMidnight at Cobalt Street\nAtlas of Small Things\nBrass and Thunder\nVelvet Static\n");
        // Every title except the Harborlight season is excluded, so the run goes straight to it.
        // The wait only lasts until the season's row has begun, so the account switch below
        // happens before its episodes are requested.
        App.settle(() -> csv().contains("Harborlight: Season 1^ "));
        // Signed in as an account without the season before its episodes are asked for.
        SecureStore.saveAccessToken(test, store.issueToken("rowan.teller@example.com"));
        App.settle(() -> csv().endsWith("Finished"));
        // The row for each episode that has no stream stays empty, and no player is started for
        // any of them.
        assertTrue(csv(), csv().endsWith("^ 200^ Not Present^ Not Present^ \n\n\n\n\nFinished"));
        assertNull(shadowOf(test).getNextStartedActivity());
    }
}
