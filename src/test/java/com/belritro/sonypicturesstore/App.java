package com.belritro.sonypicturesstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.network.NetworkManager;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import store.StoreServer;

/**
 * Base of the tests: the store stand-in and MainActivity started for each test (signed in to
 * account() when it names one), and the host's part around the app under Robolectric (starting
 * activities, waiting for work).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App {
    protected StoreServer store;
    protected MainActivity main;

    /** The account signed in when MainActivity starts; none by default. */
    protected String account() {
        return null;
    }

    @Before
    public void startApp() throws Exception {
        store = startStore();
        SecureStore.saveAccessToken(RuntimeEnvironment.getApplication(), account() == null ? null : store.issueToken(account()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** Starts the store stand-in and points the app's store origin at it. */
    public static StoreServer startStore() throws Exception {
        StoreServer store = StoreServer.start(new File("stubs/store"));
        System.setProperty("store.origin", store.origin());
        return store;
    }

    /** Runs the main looper and lets worker threads answer until done holds (10 s at most). */
    public static boolean settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits until NetworkManager's worker has answered every queued request. */
    public static void settle() {
        settle(() -> {
            try {
                Field worker = NetworkManager.class.getDeclaredField("worker");
                worker.setAccessible(true);
                return worker.get(NetworkManager.getInstance()) == null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs steps while NetworkManager's worker cannot take a request, so the answers come after the steps. */
    public static void withWorkerHeld(Runnable steps) {
        synchronized (ReflectionHelpers.getField(NetworkManager.getInstance(), "requests")) {
            steps.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /** Runs steps, then waits until the worker has answered them, leaving what the answers posted to the UI thread unrun. */
    public static void answerWithoutRunning(Runnable steps) throws InterruptedException {
        Thread worker;
        synchronized (ReflectionHelpers.getField(NetworkManager.getInstance(), "requests")) {
            steps.run();
            worker = ReflectionHelpers.getField(NetworkManager.getInstance(), "worker");
        }
        worker.join();
    }

    /** Starts the activity that from asked for last, as the host would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of the visible TextViews under view, in tree order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
