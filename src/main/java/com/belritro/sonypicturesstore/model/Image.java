/*
 * Holds one image URL and its tag strings read from JSON; Product scans these tags in order to
 * pick its thumbnail, hero and background URLs.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Image implements Serializable {
    private String url;
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * A missing "tags" array leaves the list empty.
     */
    public Image(JSONObject json) {
        this.url = json.optString("url");

        JSONArray tagsJson = json.optJSONArray("tags");
        for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
            tags.add(tagsJson.optString(i));
        }
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getTags() {
        return tags;
    }
}
