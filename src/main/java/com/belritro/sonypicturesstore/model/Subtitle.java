/*
 * Pairs a subtitle URL with its language, both read from JSON, with empty strings for missing
 * keys.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Subtitle implements Serializable {
  private String url;
  private String language;

  public Subtitle(JSONObject json) {
    this.url = json.optString("url");
    this.language = json.optString("language");
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getLanguage() {
    return language;
  }
}
