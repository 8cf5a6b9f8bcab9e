/*
 * Reads an entitlement's JSON on top of the Product fields. The ids, title, URLs and rental and
 * sps flags come from their keys, and the "tags" and "genre" arrays are copied into lists, where a
 * missing array leaves the list empty. getThumbnailUrl overrides Product's image-tag search with
 * the plain "thumbnail_url" string.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entitlement extends Product implements Serializable {
    private long entitlementId;
    private long entitlementProductId;
    private String entitlementTitle;
    private String thumbnailUrl;
    private String entitlementDetailsUrl;
    private String uvStreamUrl;
    private boolean rental;
    private boolean spsTitle;
    private String workType;
    /**
     * Filled from "tags" apart from the Product superclass, which reads the same array into its
     * own protected list.
     */
    private ArrayList<String> entitlementTags = new ArrayList<String>();
    private ArrayList<String> genres = new ArrayList<String>();


    public Entitlement(JSONObject json) {
        super(json);
        this.entitlementId = json.optLong("entitlement_id");
        this.entitlementProductId = json.optLong("product_id");
        this.entitlementTitle = json.optString("title");
        this.thumbnailUrl = json.optString("thumbnail_url");
        this.entitlementDetailsUrl = json.optString("details_url");
        this.uvStreamUrl = json.optString("uv_stream_url");
        this.rental = json.optBoolean("is_rental");
        this.spsTitle = json.optBoolean("sps_title");
        this.workType = json.optString("work_type");

        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                entitlementTags.add(tags.optString(i));
            }
        }

        JSONArray genre = json.optJSONArray("genre");
        if (genre != null) {
            for (int i = 0; i < genre.length(); i++) {
                genres.add(genre.optString(i));
            }
        }
    }

    public String getWorkType() { return workType; }

    public String getEntitlementTitle() { return entitlementTitle; }

    /**
     * Never null, since optString gives "" for a missing title; the uppercasing uses the default
     * locale.
     */
    public String getSortTitle() { return entitlementTitle.toUpperCase(); }

    public ArrayList<String> getGenres()
    {
        return genres;
    }

    /**
     * Returns the JSON string as-is, which is "" rather than null when the key is missing, unlike
     * Product's lookup.
     */
    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isRental() {
        return rental;
    }

    public boolean isSpsTitle() {
        return spsTitle;
    }
}
