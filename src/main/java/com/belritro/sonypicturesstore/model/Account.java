/*
 * Holds a user profile read from a JSON object with opt getters, so no key is required. Absent
 * strings come back empty and absent consent comes back false. Only first name and email can be
 * read from outside.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Account implements Serializable {
  private String firstName;
  private String lastName;
  private String email;
  private String country;
  private String language;
  private String birthDate;
  private String zipCode;
  private boolean marketingConsent;
  
  public Account(JSONObject json) {
    firstName = json.optString("first_name");
    lastName = json.optString("last_name");
    email = json.optString("email");
    country = json.optString("country");
    language = json.optString("language");
    birthDate = json.optString("birth_date");
    zipCode = json.optString("zip_code");
    marketingConsent = json.optBoolean("marketing_consent");
  }
  
  public String getFirstName() {
    return firstName;
  }
  
  public String getEmail() {
    return email;
  }
}
