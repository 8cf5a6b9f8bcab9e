/*
 * POST sending one custom_data string to the playback auth endpoint; the response reads the
 * validity flag, license length and persistence flag from the reply.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackAuthRequest extends PostRequest {
    private String customData;

    public PlaybackAuthRequest(Context context, final String customData) {
        super(context);
        this.customData = customData;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/playback/auth";
    }

    @Override
    public ApiResponse createResponse() {
        return new PlaybackAuthResponse();
    }

    @Override
    public String getBody() throws JSONException {
        final JSONObject json = new JSONObject();

        // A null customData is dropped by put, so the body becomes "{}".
        json.put("custom_data", customData);

        return json.toString();
    }

    public class PlaybackAuthResponse extends ApiResponse {
        private boolean valid;
        private long licenseLength;
        private boolean persistent;

        @Override
        protected void parseJson(JSONObject json) {
            // Missing keys leave false and 0: optBoolean and optLong fall back to those defaults.
            valid = json.optBoolean("is_valid");
            licenseLength = json.optLong("length_of_license");
            persistent = json.optBoolean("persistent");
        }
    }
}
