/*
 * GET request for a page of movies or seasons, chosen by the movie flag. Optional ordering, page
 * size, page number and category are added to the query, and the tag is fixed to ultra. The
 * response keeps more_available and one Product per title entry.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Product;

public class TitleListRequest extends ApiRequest {
    /**
     * A null category or ordering, or a pageSize or page of -1, leaves that parameter out of the
     * URL.
     */
    private String category;
    private String ordering;
    private boolean movie;
    private int pageSize;
    private int page;

    public TitleListRequest(
            Context context,
            boolean movie,
            String ordering,
            int pageSize,
            int page,
            String category
    ) {
        super(context);
        this.movie = movie;
        this.ordering = ordering;
        this.pageSize = pageSize;
        this.page = page;
        this.category = category;
    }

    @Override
    protected String getUrl() {
        // Trace: movie true, ordering "title", pageSize 20, page 1, category "drama" gives
        // store/movie?ordering=title&page_size=20&page=1&category=drama&tag=ultra.
        String url = "https://media-store.example/api/"+(movie ? "store/movie?" : "store/season?");
        if (ordering != null) {
            url+="ordering="+ordering+"&";
        }
        if (pageSize != -1) {
            url += "page_size=" + pageSize + "&";
        }
        if (page != -1) {
            url += "page=" + page + "&";
        }
        if (category != null) {
            url += "category=" + category;
        }

        url += "&tag=ultra";

        return url;
    }

    @Override
    public ApiResponse createResponse() {
        return new TitleListResponse();
    }

    public class TitleListResponse extends ApiResponse {
        private boolean moreAvailable;
        private ArrayList<Product> titles = new ArrayList<>();

        public ArrayList<Product> getTitles() {
            return titles;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // more_available reads false when absent.
            moreAvailable = json.optBoolean("more_available");

            final JSONArray arr = json.optJSONArray("titles");

            // A missing titles array makes arr null, and arr.length() throws NullPointerException,
            // which reaches NetworkManager as onError.
            for (int i = 0; i < arr.length(); i++) {
                final JSONObject titleJson = arr.optJSONObject(i);
                final Product title = new Product(titleJson);
                titles.add(title);
            }
        }
    }
}
