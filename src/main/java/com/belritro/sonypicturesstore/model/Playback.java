/*
 * Holds the playback data of one redeemed asset: the URL strings read by key, together with two
 * lists of Subtitle objects built from the "subtitles" and "forced_subtitles" arrays.
 * RedeemedAsset creates it only when its JSON has a "playback" object, and it reads the DASH
 * manifest URL from it.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Playback implements Serializable {
    private String widevineUrl;
    private String playreadyUrl;
    private String fairplayUrl;
    private String fairplayCertificate;
    private String dashManifestUrl;
    private String fpsHlsManifestUrl;
    private String aesHlsManifestUrl;
    private String thumbnailUrl;
    /**
     * Kept apart from forcedSubtitles so callers can treat each group on its own.
     */
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private ArrayList<Subtitle> forcedSubtitles = new ArrayList<>();

    /**
     * Missing URL fields become "" through optString, and missing subtitle arrays leave the lists
     * empty.
     */
    public Playback(JSONObject json) {
        this.widevineUrl = json.optString("widevine_url");
        this.playreadyUrl = json.optString("playready_url");
        this.fairplayUrl = json.optString("fairplay_url");
        this.fairplayCertificate = json.optString("fairplay_certificate");
        this.dashManifestUrl = json.optString("dash_manifest_url");
        this.fpsHlsManifestUrl = json.optString("fps_hls_manifest_url");
        this.aesHlsManifestUrl = json.optString("aes_hls_manifest_url");
        this.thumbnailUrl = json.optString("thumbnail_url");

        //subtitles
        JSONArray subtitlesJson = json.optJSONArray("subtitles");
        // The null check sits in the loop condition, so a missing array runs no iterations; each
        // entry goes through optJSONObject, which gives null for an entry that is not an object.
        for (int i = 0; subtitlesJson != null && i < subtitlesJson.length(); i++) {
            subtitles.add(new Subtitle(subtitlesJson.optJSONObject(i)));
        }

        JSONArray forcedSubtitlesJson = json.optJSONArray("forced_subtitles");
        for (int i = 0; forcedSubtitlesJson != null && i < forcedSubtitlesJson.length(); i++) {
            forcedSubtitles.add(new Subtitle(forcedSubtitlesJson.optJSONObject(i)));
        }
    }

    public String getWidevineUrl() {
        return widevineUrl;
    }

    public String getPlayreadyUrl() {
        return playreadyUrl;
    }

    public String getFairplayUrl() {
        return fairplayUrl;
    }

    public String getFairplayCertificate() {
        return fairplayCertificate;
    }

    public String getDashManifestUrl() {
        return dashManifestUrl;
    }

    public String getFpsHlsManifestUrl() {
        return fpsHlsManifestUrl;
    }

    public String getAesHlsManifestUrl() {
        return aesHlsManifestUrl;
    }

    public ArrayList<Subtitle> getSubtitles() {
        return subtitles;
    }

    public ArrayList<Subtitle> getForcedSubtitles() {
        return forcedSubtitles;
    }
}
