/*
 * GET request for the featured promotion; the response keeps the promotion's name and one Product
 * per entry of its titles array, in server order.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Product;

public class FeaturedPromoRequest extends ApiRequest {
    public FeaturedPromoRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/store/promo/featured";
    }

    @Override
    public ApiResponse createResponse() {
        return new FeaturedPromoResponse();
    }

    public class FeaturedPromoResponse extends ApiResponse {
        private String name;
        private ArrayList<Product> titles = new ArrayList<>();

        public ArrayList<Product> getTitles() {
            return titles;
        }

        @Override
        protected void parseJson(JSONObject json) {
            name = json.optString("name");

            // optJSONArray returns null when titles is missing, and the loop then throws
            // NullPointerException. parse only catches JSONException, so this reaches
            // NetworkManager as onError; a null json fails the same way one line earlier.
            JSONArray arr = json.optJSONArray("titles");
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject titleJson = arr.optJSONObject(i);
                final Product title = new Product(titleJson);
                titles.add(title);
            }
        }
    }
}
