// Stand-in for ExoPlayer's HttpMediaDrmCallback: posts key requests to the license URL with the request headers.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class HttpMediaDrmCallback {

    final String licenseUrl;
    final Map<String, String> requestProperties = new HashMap<>();

    /**
     * The data source factory is ignored. ExoPlayer's callback sends its requests through it,
     * while this stub opens a plain HttpURLConnection.
     */
    public HttpMediaDrmCallback(String licenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
    }

    public void setKeyRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    /** POSTs the key request to the license URL and returns the answer; any status but 2xx throws. */
    byte[] executeKeyRequest(UUID scheme, byte[] request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(licenseUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("License request answered " + code + " for " + licenseUrl);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }
}
