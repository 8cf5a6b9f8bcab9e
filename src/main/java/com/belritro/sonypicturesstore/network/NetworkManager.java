/*
 * Runs API requests one at a time on a background thread and reports each outcome to the request's
 * listener. enqueue adds a request to the shared requests list and, if no worker is alive, starts
 * one. The worker takes requests from the front until the list is empty, then clears worker and
 * ends, so a later enqueue starts a new thread. For each request, executeRequest checks
 * connectivity, lets the request open its connection, reads the whole body, hands it to the
 * request's response or to an ErrorResponse, and calls the listener. Listener callbacks run on the
 * worker thread, not on the caller's thread.
 */
package com.belritro.sonypicturesstore.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritro.sonypicturesstore.analytics.DirectoryHelper;
import com.belritro.sonypicturesstore.network.request.ApiRequest;
import com.belritro.sonypicturesstore.network.request.ErrorResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class NetworkManager {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static NetworkManager instance = null;

    /**
     * Thread draining requests, or null when none is running; it is read and written only under
     * the requests lock, which is how enqueue decides whether to start a new one.
     */
    private Thread worker;

    /**
     * Pending requests, with index 0 running next; the list also serves as the lock for itself and
     * for worker.
     */
    private final ArrayList<ApiRequest> requests = new ArrayList<>();

    private Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                ApiRequest request;
                synchronized (requests) {
                    // Removal, the empty check and clearing worker happen under the same lock that
                    // enqueue holds while inserting and starting a worker, so no request is left
                    // without one.
                    if (requests.size() == 0) {
                        worker = null;
                        return;
                    }
                    request = requests.remove(0);
                }
                if (request != null)
                    executeRequest(request);
            }
        }
    };

    private NetworkManager() {

    }

    public static NetworkManager getInstance() {
        if (instance == null)
            instance = new NetworkManager();
        return instance;
    }

    /**
     * Outcomes: no active network calls onNoConnection; status 200 to 299 calls onSuccess with the
     * parsed response; any other status calls onFailure; any exception calls onError. A null
     * listener means nothing is reported.
     */
    private void executeRequest(final ApiRequest request) {
        try {
            ConnectivityManager manager = (ConnectivityManager) request.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; that counts as offline
            // and skips the request entirely.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                // For a PostRequest the body is already sent by openConnection, so getResponseCode
                // only waits for the reply. A timeout or a refused connection throws here and ends
                // in onError.
                final HttpURLConnection connection = request.openConnection();
                final int resultCode = connection.getResponseCode();
                DirectoryHelper.log("NetworkManager", "Response Code - "+resultCode);

                // A fresh response object is made for each run; onConnected lets it read the
                // connection before the body is consumed.
                final ApiRequest.ApiResponse apiResponse = request.createResponse();
                apiResponse.onConnected(connection);

                InputStream in;

                ErrorResponse errorResponse = new ErrorResponse();

                String contentEncoding = connection.getContentEncoding();

                // Only a 400 reply is read from the error stream and later parsed into
                // errorResponse; every other code reads the normal input stream.
                if (resultCode == 400) {
                    // The Content-Encoding value must equal exactly "gzip" (case-sensitive) to be
                    // unzipped; otherwise the bytes are taken as they arrive.
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        in = new GZIPInputStream(new BufferedInputStream(connection.getErrorStream()));
                    } else {
                        in = new BufferedInputStream(connection.getErrorStream());
                    }
                } else {
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        in = new GZIPInputStream(new BufferedInputStream(connection.getInputStream()));
                    } else {
                        in = new BufferedInputStream(connection.getInputStream());
                    }
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Chunks are read 1 MiB at a time, and out keeps growing, so the whole body is
                // held in memory before parsing.
                byte[] buffer = new byte[1024 * 1024];
                int n;

                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }

                out.flush();
                in.close();

                connection.disconnect();

                // The bytes become text with the platform default charset, which is UTF-8 on
                // Android.
                final String data = new String(out.toByteArray());

                DirectoryHelper.log("NetworkManager", "Response Length - "+data.length());

                out.close();

                // A 400 body fills errorResponse and leaves apiResponse at its defaults; any other
                // code parses into apiResponse, so onFailure for those codes gets an ErrorResponse
                // with no parsed fields.
                if (resultCode != 400)
                    apiResponse.parse(data);
                else
                    errorResponse.parse(data);

                // A 204 with an empty body still succeeds: "" fails both JSON parses, so the
                // response keeps its default field values.
                if (resultCode >= 200 && resultCode <= 299) {
                    if(resultCode == 400) {
                        if (request.getListener() != null)
                            request.getListener().onFailure(request, resultCode, errorResponse);
                    } else {
                        if (request.getListener() != null) {
                            request.getListener().onSuccess(request, apiResponse);
                        }
                    }
                } else {
                    if (request.getListener() != null)
                        request.getListener().onFailure(request, resultCode, errorResponse);
                }
            } else {
                if (request.getListener() != null)
                    request.getListener().onNoConnection();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            if (request != null && request.getListener() != null)
                request.getListener().onError(request, ex);
        }
    }

    /**
     * Priority 0 jumps ahead of everything queued; any other priority is appended. For example,
     * queue [A, B] plus priority-0 C gives [C, A, B], and two priority-0 requests run newest
     * first. Starting the worker under the same lock means the worker's exit check and this null
     * check cannot interleave.
     */
    public void enqueue(final ApiRequest request) {
        synchronized (requests) {
            if (request.getPriority() == 0 && requests.size() != 0) {
                requests.add(0, request);
            } else {
                requests.add(request);
            }

            if (worker == null) {
                worker = new Thread(workerTask);
                worker.start();
            }
        }
    }
}
