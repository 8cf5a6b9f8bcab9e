/*
 * Builds the base catalog item from JSON: its id, title, image list, tag list and details URL. The
 * product type comes from words in the details URL, and the image getters scan the images in
 * order, returning the URL of the first one carrying an exact tag, or null. The asset, detail and
 * sequence are filled in later through setters, as ProductDetail does for season episodes.
 */
package com.belritro.sonypicturesstore.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product implements Serializable {
    private long productId;
    private String title;
    private String detailsUrl;
    private RedeemedAsset asset;
    private ProductDetail detail;
    private int sequence;
    // 0 = movie, 1 = season, 2 = episode
    private int productType;

    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Protected so that UltraProduct can search it for the "ultra" tag.
     */
    protected ArrayList<String> tags = new ArrayList<>();

    public Product(JSONObject json) {
        // Logs the whole input JSON at error level on every construction.
        Log.e("Product", "DEBUG: json = " + json);
        this.productId = json.optLong("product_id");
        this.title = json.optString("title");

        JSONArray images = json.optJSONArray("images");
        if(images != null) {
            for (int i = 0; i < images.length(); i++) {
                this.images.add(new Image(images.optJSONObject(i)));
            }
        }

        JSONArray tags = json.optJSONArray("tags");
        if(tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                this.tags.add(tags.optString(i));
            }
        }

        this.detailsUrl = json.optString("details_url");

        // The checks run in order and the first match wins, so a URL containing both "season" and
        // "episode" gives 1; a URL with none of the three words leaves the default 0, the same
        // value as a movie.
        if(detailsUrl.contains("movie")) {
            productType = 0;
        } else if (detailsUrl.contains("season")) {
            productType = 1;
        } else if (detailsUrl.contains("episode")) {
            productType = 2;
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setAsset(RedeemedAsset asset) {
        this.asset = asset;
    }

    public void setDetail(ProductDetail detail) {
        this.detail = detail;
    }

    /**
     * Episodes (type 2) look for a "landscape-thumbnail" tag, and every other type looks for
     * "thumbnail"; the first image holding that tag wins, and null means no image has it.
     */
    public String getThumbnailUrl() {

        if(getProductType() == 2) {
            for (int i = 0; i < images.size(); i++) {
                for (int j = 0; j < images.get(i).getTags().size(); j++) {
                    if (images.get(i).getTags().get(j).equals("landscape-thumbnail")) {
                        return images.get(i).getUrl();
                    }
                }
            }
        } else {
            for (int i = 0; i < images.size(); i++) {
                for (int j = 0; j < images.get(i).getTags().size(); j++) {
                    if (images.get(i).getTags().get(j).equals("thumbnail")) {
                        return images.get(i).getUrl();
                    }
                }
            }
        }

        return null;
    }

    public int getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The same first-match scan as the thumbnail lookup, here for "hero_1"; getHero2Url and
     * getBackgroundUrl differ only in the tag they look for.
     */
    public String getHero1Url() {
        for (int i = 0; i < images.size(); i++) {
            for (int j = 0; j < images.get(i).getTags().size(); j++) {
                if (images.get(i).getTags().get(j).equals("hero_1")) {
                    return images.get(i).getUrl();
                }
            }
        }

        return null;
    }

    public String getHero2Url() {
        for (int i = 0; i < images.size(); i++) {
            for (int j = 0; j < images.get(i).getTags().size(); j++) {
                if (images.get(i).getTags().get(j).equals("hero_2")) {
                    return images.get(i).getUrl();
                }
            }
        }

        return null;
    }

    public String getBackgroundUrl() {
        for (int i = 0; i < images.size(); i++) {
            for (int j = 0; j < images.get(i).getTags().size(); j++) {
                if (images.get(i).getTags().get(j).equals("background")) {
                    return images.get(i).getUrl();
                }
            }
        }

        return null;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public ProductDetail getDetail() {
        return detail;
    }

    public RedeemedAsset getAsset() {
        return asset;
    }

    public int getSequence() {
        return sequence;
    }
}
