/*
 * GET request for the entitlements of one store item, given its path. Support for a display
 * feature, checked once at construction, decides whether sdr_only=true is added. The response
 * wraps the body object in a RedeemedAsset.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.RedeemedAsset;

public class EntitlementsRequest extends ApiRequest {
    private String path;
    private boolean hdrSupported = false;

    public EntitlementsRequest(Context context, final String path) {
        super(context);
        this.path = path;

        // This is read once here, so getUrl reflects the device state at construction.
        hdrSupported = context.getPackageManager().hasSystemFeature("com.sony.dtv.hardware.hdr.a");
    }

    @Override
    protected String getUrl() {
        // replace rewrites every "/store" in path; for example "/store/movie/42" becomes
        // "store/movie/42", giving api/store/movie/42/entitlements with no doubled slash.
        final String url = "https://media-store.example/api/" + path.replace("/store", "store") + "/entitlements";
        if (!hdrSupported)
            return url + "?sdr_only=true";
        return url;
    }

    @Override
    public ApiResponse createResponse() {
        return new EntitlementsResponse();
    }

    public class EntitlementsResponse extends ApiResponse {
        private RedeemedAsset entitlements;

        public RedeemedAsset getEntitlements() {
            return entitlements;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // An empty-array body gives null here, and getEntitlements then stays null.
            if (json != null)
                entitlements = new RedeemedAsset(json);
        }
    }
}
