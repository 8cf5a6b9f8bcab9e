package com.belritro.sonypicturesstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import store.StoreServer;

/**
 * The app's start under Robolectric, its host here (README: mvn -q test -Dtest=Launcher): the store
 * stand-in beside it, then SplashActivity as a TV launcher starts it, through the splash to the
 * first screen. Prints the activity, its texts and the tile titles and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        StoreServer store = App.startStore();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Activity shown = App.follow(splash);
            App.settle();
            App.settle(() -> false);
            View screen = shown.getWindow().getDecorView();
            System.out.println("Activity: " + shown.getClass().getSimpleName());
            System.out.println(App.texts(screen));
            System.out.println("Titles (shown on focus): " + BrowseTest.titles(screen));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            store.stop();
        }
    }
}
