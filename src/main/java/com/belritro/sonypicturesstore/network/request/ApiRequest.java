/*
 * Base for every API call: a subclass supplies the URL and a matching ApiResponse, and
 * NetworkManager calls openConnection, then createResponse, then parse on the body text.
 * openConnection builds an HttpURLConnection with JSON content headers, a bearer token from
 * SecureStore when one is stored, the entries of headers, and 30-second timeouts.
 * ApiResponse.parse turns the body into a JSONObject for the subclass's parseJson, falling back to
 * the first element of a JSON array.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;
import android.util.Pair;

import com.belritro.sonypicturesstore.analytics.DirectoryHelper;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.network.ResponseListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest {
    private ResponseListener listener;
    /**
     * Queue position used by NetworkManager.enqueue: 0 goes to the front, while this default of 1
     * and any other value go to the back.
     */
    private int priority = 1;

    private ArrayList<Pair<String,String>> headers = new ArrayList<>();

    private Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    protected abstract String getUrl();

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * This configures the connection but does not connect; the network is first touched when
     * NetworkManager asks for the response code or when a PostRequest opens the output stream.
     */
    public HttpURLConnection openConnection() throws IOException, JSONException {
        String url=getUrl();
        // The system property store.origin points the store's origin at another server (a local
        // stand-in); unset, the URL stays as written.
        String origin = System.getProperty("store.origin");
        if (origin != null)
            url = url.replace("https://media-store.example", origin);

        DirectoryHelper.log("NetworkManager", "Request Url - "+url);

        final URL endpointURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) endpointURL.openConnection();

        connection.addRequestProperty("Content-Type", "application/json");
        connection.addRequestProperty("Accept", "application/json");

        if (SecureStore.getAccessToken() != null)
            connection.addRequestProperty("Authorization", "Bearer " + SecureStore.getAccessToken());

        // These are added after the standard headers; addRequestProperty appends rather than
        // replaces, so a repeated name carries both values.
        for (Pair<String,String> pair : headers) {
            connection.addRequestProperty(pair.first, pair.second);
        }

        // A connect or read stall past 30 seconds throws, and NetworkManager reports that through
        // onError.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);

        return connection;
    }

    public abstract ApiResponse createResponse();

    public ResponseListener getListener() {
        return listener;
    }

    public Context getContext() {return context;}

    public int getPriority() {
        return priority;
    }

    public static abstract class ApiResponse {
        /**
         * The default does nothing; NetworkManager calls this after the status code is known and
         * before the body is read.
         */
        public void onConnected(HttpURLConnection connection) {
            return;
        }

        /**
         * If the body is not an object, it is retried as an array: "[{...}]" passes its first
         * object, and "[]" or a non-object first element passes null. A JSONException thrown by
         * parseJson itself also triggers the array retry. If both parses fail, parseJson sees
         * nothing and the fields keep their defaults.
         */
        public void parse(final String data) {
            boolean shouldParseArray = false;

            try {
                parseJson(new JSONObject(data));
            } catch (JSONException ex) {
                ex.printStackTrace();
                shouldParseArray = true;
            }

            if (shouldParseArray) {
                try {
                    parseJson(new JSONArray(data).optJSONObject(0));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        protected abstract void parseJson(final JSONObject json) throws JSONException;
    }
}
