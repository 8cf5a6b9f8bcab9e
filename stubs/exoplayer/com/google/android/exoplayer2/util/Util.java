// Stand-in for ExoPlayer's Util: the device values and helpers PlayerActivity reads.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class Util {

    /** The SDK level. Not final, so tests can change it. */
    public static int SDK_INT = Build.VERSION.SDK_INT;

    /** The device model; may be null. Not final, so tests can change it. */
    public static String MODEL = Build.MODEL;

    private Util() {
    }

    /**
     * The stream type of a URL, from the end of its path (query and fragment ignored): 0 DASH
     * (.mpd), 1 SmoothStreaming (.ism, .isml, optionally followed by /Manifest), 2 HLS (.m3u8),
     * 3 anything else, null included.
     */
    public static int inferContentType(String url) {
        if (url == null) {
            return 3;
        }
        String path = url.toLowerCase(Locale.US);
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        path = path.substring(0, end);
        if (path.endsWith(".mpd")) {
            return 0;
        } else if (path.endsWith(".m3u8")) {
            return 2;
        } else if (path.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) {
            return 1;
        }
        return 3;
    }

    /** A user agent such as "ExoPlayer/1.0 (Linux; Android 15)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Keeps the placeholder below.
        }
        if (versionName == null) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
