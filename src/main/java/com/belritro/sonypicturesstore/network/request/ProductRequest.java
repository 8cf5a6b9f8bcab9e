/*
 * GET request for one product's details at the given path; the response builds a ProductDetail
 * from the whole body object.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.ProductDetail;

public class ProductRequest extends ApiRequest {
    private String path;

    public ProductRequest(Context context, final String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected String getUrl() {
        // "/store" is rewritten to "store" everywhere in path, so "/store/movie/7" yields
        // api/store/movie/7.
        return "https://media-store.example/api/"+path.replace("/store","store");
    }

    @Override
    public ApiResponse createResponse() {
        return new ProductResponse();
    }

    public class ProductResponse extends ApiResponse {
        private ProductDetail product;

        public ProductDetail getProduct() {
            return product;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // An empty-array body passes null here, and it goes to ProductDetail unchanged.
            product = new ProductDetail(json);
        }
    }
}
