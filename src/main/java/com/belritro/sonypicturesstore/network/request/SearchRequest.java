/*
 * GET search for a query string restricted to the ultra tag; the response keeps one Product for
 * each entry of titles.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Product;

public class SearchRequest extends ApiRequest {
    private String query;

    public SearchRequest(Context context, final String query) {
        super(context);
        this.query = query;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/store/search?query="+query+"&tag=ultra";
    }

    @Override
    public ApiResponse createResponse() {
        return new SearchResponse();
    }

    public class SearchResponse extends ApiResponse {
        private ArrayList<Product> titles = new ArrayList<>();

        public ArrayList<Product> getTitles() {
            return titles;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // A reply without titles gives null here, and the loop throws NullPointerException,
            // which NetworkManager reports as onError.
            JSONArray arr = json.optJSONArray("titles");
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject titleJson = arr.optJSONObject(i);
                final Product title = new Product(titleJson);
                titles.add(title);
            }
        }
    }
}
