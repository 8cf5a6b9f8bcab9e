/*
 * Reads one purchase offer from JSON: its id, name, price, currency, shipping and account flags,
 * rental flag and tag list. Missing keys give 0, "" or false, and a missing "tags" array leaves
 * the list empty.
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer implements Serializable {
    private long offerId;
    private String name;
    private String price;
    private String currency;
    private boolean requiresShipping;
    private boolean requiresAccount;
    private boolean rental;
    private ArrayList<String> tags = new ArrayList<>();

    public Offer(JSONObject json) {
        offerId = json.optLong("offer_id");
        name = json.optString("name");
        // The price stays the raw JSON string; nothing here parses it as a number.
        price = json.optString("price");
        currency = json.optString("currency");
        requiresShipping = json.optBoolean("requires_shipping");
        requiresAccount = json.optBoolean("requires_account");

        JSONArray jsonTags = json.optJSONArray("tags");
        if (jsonTags != null) {
            for (int i = 0; i < jsonTags.length(); i++) {
                tags.add(jsonTags.optString(i));
            }
        }

        rental = json.optBoolean("is_rental");
    }

    public long getOfferId() {
        return offerId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public boolean isRental() {
        return rental;
    }

    /**
     * Needs an exact, case-sensitive "ultra" tag, so "Ultra" does not count; an empty tag list
     * gives false.
     */
    public boolean hasUltra() {
        for (String tag : tags) {
            if (tag.equals("ultra")) {
                return true;
            }
        }

        return false;
    }

}
