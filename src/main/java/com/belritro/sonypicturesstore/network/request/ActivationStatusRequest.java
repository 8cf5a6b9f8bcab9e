/*
 * GET request that asks for the activation state of a device code, with the platform fixed in the
 * query. Its response keeps the status text and an access token.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONObject;

public class ActivationStatusRequest extends ApiRequest {
    private String deviceCode;

    public ActivationStatusRequest(Context context, final String deviceCode) {
        super(context);
        this.deviceCode = deviceCode;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/user/activation/status?device_code="+deviceCode+"&platform=ultra:tv";
    }

    @Override
    public ApiResponse createResponse() {
        return new ActivationStatusResponse();
    }

    public class ActivationStatusResponse extends ApiResponse {
        private String status;
        private String accessToken;

        public String getStatus() {
            return status;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // optString gives "" for a missing key, so after a successful object parse neither
            // field is null. A null json (from an empty-array body) throws NullPointerException
            // here, which NetworkManager reports through onError.
            status = json.optString("status");
            accessToken = json.optString("access_token");
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
