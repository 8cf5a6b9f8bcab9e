/*
 * GET request for a page of the user's entitlements. The URL is built from optional ordering, page
 * size and page number, and the response collects Entitlement objects along with the server's
 * more_available flag and page number.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Entitlement;

public class EntitlementRequest extends ApiRequest {

    /**
     * A null ordering, or a pageSize or page of -1, leaves that parameter out of the query.
     */
    private String ordering;
    private int pageSize;
    private int page;

    public EntitlementRequest(
            Context context,
            String ordering,
            int pageSize,
            int page
    ) {
        super(context);
        this.ordering = ordering;
        this.pageSize = pageSize;
        this.page = page;
    }

    @Override
    protected String getUrl() {
        // Trace: ordering "title", pageSize 20, page 2 gives
        // entitlement?ordering=title&page_size=20&page=2; with page -1 it ends at page_size=20&.
        String url = "https://media-store.example/api/entitlement?";
        if (ordering != null) {
            url = "https://media-store.example/api/entitlement?ordering="+ordering+"&";
        }
        if (pageSize != -1) {
            url += "page_size=" + pageSize + "&";
        }
        if (page != -1) {
            url += "page=" + page;
        }
        return url;
    }

    @Override
    public ApiResponse createResponse() {
        return new EntitlementListResponse();
    }

    public class EntitlementListResponse extends ApiResponse {
        private boolean moreAvailable;
        /**
         * This is the page reported by the server, separate from the outer request's page field of
         * the same name.
         */
        private int page;
        private ArrayList<Entitlement> entitlements = new ArrayList<>();

        public ArrayList<Entitlement> getEntitlements() {
            return entitlements;
        }

        /**
         * Entitlements are appended in server order; more_available and page default to false and
         * 0 when absent. A missing entitlements array, or a body that was an empty array (json
         * null), gives an empty list.
         */
        @Override
        protected void parseJson(JSONObject json) {
            if (json == null)
                return;
            moreAvailable = json.optBoolean("more_available");
            page = json.optInt("page");

            final JSONArray arr = json.optJSONArray("entitlements");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                // optJSONObject gives null for a non-object element, and that null is still passed
                // to Entitlement and added.
                final JSONObject entitlementJson = arr.optJSONObject(i);
                final Entitlement entitlement = new Entitlement(entitlementJson);
                entitlements.add(entitlement);
            }
        }
    }
}
