/*
 * Checks one URL on a new background thread and reports to the ResultListener, on that thread,
 * either the HTTP status code as text, "Empty Url", or "Error".
 */
package com.belritro.sonypicturesstore.automation;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {
    public static void check(final String path, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                // A null or empty path skips the network and reports "Empty Url"; either way the
                // listener is called exactly once per check.
                if(path == null || path.isEmpty()) {
                    listener.onResult(path, "Empty Url");
                } else {
                    try {
                        URL url = new URL(path);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        connection.setDoInput(true);
                        connection.connect();
                        // Any status, such as 404 or 500, is reported as its number; only
                        // exceptions, such as a malformed URL or a 15 s connect or read timeout,
                        // give "Error".
                        result = "" + connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "Error";
                    }

                    listener.onResult(path, result);
                }
            }
        }).start();
    }

    public interface ResultListener {
        void onResult(String url, String result);
    }
}
