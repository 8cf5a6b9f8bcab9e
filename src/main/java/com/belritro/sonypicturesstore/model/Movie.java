/*
 * Holds one movie entry read from a JSON object with opt getters, so no key is required and
 * missing strings come back empty. Identifiers, profile, title and thumbnail URL have getters; the
 * other fields have none.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Movie implements Serializable {
  private String assetId;
  private String contentId;
  private String profile;
  private int value;
  private String title;
  private String thumbnailUrl;
  private String posterUrl;
  private ArrayList<String> tags = new ArrayList<String>();

  public Movie(JSONObject json) {
    assetId = json.optString("asset_id");
    contentId = json.optString("content_id");
    profile = json.optString("profile");
    // A "value" that is absent or not a number gives 0.
    value = json.optInt("value");
    title = json.optString("title");
    thumbnailUrl = json.optString("thumbnail_url");
    posterUrl = json.optString("poster_url");
  }
  
  public String getAssetId() {
    return assetId;
  }
  
  public String getContentId() {
    return contentId;
  }
  
  public String getProfile() {
    return profile;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getThumbnailUrl() {
    return thumbnailUrl;
  }
}
