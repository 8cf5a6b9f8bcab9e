/*
 * GET request for one redemption code; the response records the code type, its numeric value and
 * the Movie assets it grants, in server order.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Movie;

public class RedemptionRequest extends ApiRequest {

    private String code;

    public RedemptionRequest(Context context, final String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/redemption/" + code;
    }

    @Override
    public ApiResponse createResponse() {
        return new RedemptionResponse();
    }

    public class RedemptionResponse extends ApiResponse {
        private String type;
        private int codeValue;
        private ArrayList<Movie> assets = new ArrayList<>();

        public ArrayList<Movie> getAssets() {
            return assets;
        }

        @Override
        protected void parseJson(JSONObject json) throws JSONException {
            type = json.optString("type");
            // optInt gives 0 when code_value is missing or not numeric.
            codeValue = json.optInt("code_value");
            final JSONArray arr = json.optJSONArray("assets");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                // A non-object element throws JSONException, which stops the loop; parse's array
                // retry then fails on an object body, leaving assets with the movies read so far.
                Movie movie = new Movie(arr.getJSONObject(i));
                assets.add(movie);
            }
        }

        public String getType() {
            return type;
        }

        public int getCodeValue() {
            return codeValue;
        }
    }
}
