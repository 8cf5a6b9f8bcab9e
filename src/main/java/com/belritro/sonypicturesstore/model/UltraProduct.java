/*
 * A Product whose hasUltra reports whether its inherited tag list holds the exact, case-sensitive
 * tag "ultra".
 */
package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UltraProduct extends Product implements Serializable {

    public UltraProduct(JSONObject json) {
        super(json);
    }

    public boolean hasUltra() {
        for (String tag : tags) {
            if (tag.equals("ultra")) {
                return true;
            }
        }

        return false;
    }

}
