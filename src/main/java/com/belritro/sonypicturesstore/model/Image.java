package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Image implements Serializable {
    private String url;
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * Requires a "tags" array in the JSON. The loop calls length() on it without a null check.
     */
    public Image(JSONObject json) {
        this.url = json.optString("url");

        JSONArray tagsJson = json.optJSONArray("tags");
        for (int i = 0; i < tagsJson.length(); i++) {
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
