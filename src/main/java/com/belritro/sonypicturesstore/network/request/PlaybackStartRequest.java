/*
 * POST naming one asset to start playback; the response carries the manifest URL, the DRM server
 * URL and the DRM custom data for that asset, each "" when absent.
 */
package com.belritro.sonypicturesstore.network.request;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackStartRequest extends PostRequest {
    private String assetId;

    protected PlaybackStartRequest(final String assetId) {
        super(null);
        this.assetId = assetId;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/playback/start";
    }

    @Override
    public ApiResponse createResponse() {
        return new PlaybackStartResponse();
    }

    @Override
    public String getBody() throws JSONException {
        final JSONObject json = new JSONObject();

        // A null assetId is removed by put, giving an empty object as the body.
        json.put("asset_id", assetId);

        return json.toString();
    }

    public class PlaybackStartResponse extends ApiResponse {
        /**
         * This is the asset id echoed in the reply, separate from the outer request's assetId
         * field.
         */
        private String assetId;
        private String manifestUrl;
        private String drmServerUrl;
        private String drmCustomData;
        private String error;

        public String getManifestUrl() {
            return manifestUrl;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // optString returns "" for missing keys, so after an object parse none of these fields
            // is null; error is read from the same body as the playback fields.
            assetId = json.optString("asset_id");
            manifestUrl = json.optString("manifest_url");
            drmServerUrl = json.optString("drm_server_url");
            drmCustomData = json.optString("drm_custom_data");
            error = json.optString("error");
        }

        public String getDrmServerUrl() {
            return drmServerUrl;
        }

        public String getDrmCustomData() {
            return drmCustomData;
        }
    }
}
