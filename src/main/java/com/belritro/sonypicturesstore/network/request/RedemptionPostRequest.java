/*
 * POST to the redemption endpoint for one code, sending whatever JSON setBody stored. The response
 * records the code type, its value and the Movie assets it grants.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Movie;

public class RedemptionPostRequest extends PostRequest {
    /**
     * This stays "" until setBody is called, which sends an empty body with Content-Length 0.
     */
    private String body = "";
    private String code;

    public RedemptionPostRequest(Context context, final String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/redemption/" + code;
    }

    /**
     * The object is turned into text now, so later changes to json do not reach the request. Call
     * this before enqueue, since the worker reads body in openConnection.
     */
    public void setBody(final JSONObject json) {
        body = json.toString();
    }

    @Override
    public ApiResponse createResponse() {
        return new RedemptionPostResponse();
    }

    @Override
    public String getBody()  {
        return body;
    }

    public class RedemptionPostResponse extends ApiResponse {
        private String type;
        private int codeValue;
        private ArrayList<Movie> assets = new ArrayList<>();

        @Override
        protected void parseJson(JSONObject json) throws JSONException  {
            type = json.optString("type");
            codeValue = json.optInt("code_value");
            JSONArray array = json.optJSONArray("assets");
            if(array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws for a non-object element; parse then retries the object
                    // text as an array, which fails, so assets keeps only the movies added before
                    // the bad element.
                    Movie movie = new Movie(array.getJSONObject(i));
                    assets.add(movie);
                }
            }
        }
    }
}
