/*
 * Wraps one geo restriction read from JSON: value, country and reason strings, each empty when its
 * key is absent, with a getter for each.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GeoRestriction implements Serializable {
  private String value;
  private String country;
  private String reason;
  
  public GeoRestriction(JSONObject json) {
    value = json.optString("value");
    country = json.optString("country");
    reason = json.optString("reason");
  }
  
  public String getValue() {
    return value;
  }
  
  public String getCountry() {
    return country;
  }
  
  public String getReason() {
    return reason;
  }
}
