/*
 * Reads one redeemed content item from JSON: its entitlement and content ids, type, sony flag,
 * purchase and expiration strings, profile and rental flag. It also holds a Playback built only
 * when a "playback" object is present, and getUrl reads that object's DASH manifest.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RedeemedAsset implements Serializable {
    private long entitlementId;
    private String contentId;
    private String type;
    private boolean sonyAsset;
    private String purchaseDate;
    /**
     * Expiration and purchase times stay the raw JSON strings; nothing here parses them.
     */
    private String firstPlaybackExpiration;
    private String playbackExpiration;
    private String profile;
    private boolean rental;

    private Playback playback;

    public RedeemedAsset(JSONObject json) {
        this.entitlementId = json.optLong("entitlement_id");
        this.contentId = json.optString("content_id");
        this.type = json.optString("type");
        this.sonyAsset = json.optBoolean("sony_asset");
        this.purchaseDate = json.optString("purchase_date");
        this.firstPlaybackExpiration = json.optString("first_playback_expiration");
        this.playbackExpiration = json.optString("playback_expiration");
        this.profile = json.optString("profile");
        this.rental = json.optBoolean("is_rental");

        // Without a "playback" object the field stays null, which getUrl treats as nothing to
        // play.
        if (json.optJSONObject("playback") != null) {
            this.playback = new Playback(json.optJSONObject("playback"));
        }
    }

    public String getType() {
        return type;
    }

    public Playback getPlayback() {
        return playback;
    }

    /**
     * The DASH manifest of the playback data, or null when there is none to play.
     */
    public String getUrl() {
        // An empty DASH URL, which Playback stores for a missing key, counts as no URL too.
        if (playback == null || playback.getDashManifestUrl().isEmpty())
            return null;
        return playback.getDashManifestUrl();
    }

}
