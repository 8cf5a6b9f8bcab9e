/*
 * Subclasses supply getBody, and openConnection builds on the base connection with all its
 * headers. It then adds a Content-Length, switches the method to POST and writes the body before
 * returning.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;

import com.belritro.sonypicturesstore.analytics.DirectoryHelper;
import com.belritro.sonypicturesstore.analytics.SecureStore;

/**
 * POST variant: the body from getBody() is written as UTF-8 inside openConnection, so it is
 * already sent before NetworkManager reads the response code.
 */
public abstract class PostRequest extends ApiRequest {
    public PostRequest(Context context) {
        super(context);
    }

    public abstract String getBody() throws JSONException;

    @Override
    public HttpURLConnection openConnection() throws IOException, JSONException {
        HttpURLConnection connection = super.openConnection();

        final String body = getBody();

        // The length is the UTF-8 byte count, not the character count: "é" is one character but
        // two bytes. The log line below reports characters.
        connection.addRequestProperty("Content-Length", ""+body.getBytes("UTF-8").length);

        if (SecureStore.getAccessToken() != null)
            connection.addRequestProperty("Authorization", "Bearer " + SecureStore.getAccessToken());

        // The method and doOutput must be set before getOutputStream, which is what opens the
        // connection and sends the headers.
        connection.setRequestMethod("POST");

        connection.setDoOutput(true);
        connection.setDoInput(true);

        final OutputStream os = connection.getOutputStream();
        final BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));

        DirectoryHelper.log("NetworkManager", "Post Body Length - "+body.length());

        writer.write(body);

        writer.flush();
        // Closing the writer also closes os and completes the body; os.close after it has no
        // further effect.
        writer.close();
        os.close();

        return connection;
    }
}
