/*
 * GET request for the hero promotion; the response keeps an UltraProduct for each title entry
 * whose hasUltra is true.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.UltraProduct;

public class HeroPromoRequest extends ApiRequest {
    public HeroPromoRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/store/promo/hero";
    }

    @Override
    public ApiResponse createResponse() {
        return new HeroPromoResponse();
    }

    public class HeroPromoResponse extends ApiResponse {
        private ArrayList<UltraProduct> heroTitles = new ArrayList<>();

        public ArrayList<UltraProduct> getHeroTitles() {
            return heroTitles;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // A missing titles key gives null, and arr.length() then throws NullPointerException,
            // which NetworkManager reports as onError.
            final JSONArray arr = json.optJSONArray("titles");
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject titleJson = arr.optJSONObject(i);
                final UltraProduct title = new UltraProduct(titleJson);
                // Other titles are dropped, so five entries with two passing hasUltra yield a list
                // of two.
                if (title.hasUltra())
                    heroTitles.add(title);
            }
        }
    }
}
