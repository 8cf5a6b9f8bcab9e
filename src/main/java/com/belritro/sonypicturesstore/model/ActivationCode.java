package com.belritro.sonypicturesstore.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A device activation code: the user enters the user code at the verification URL on another
 * device while the app polls with the device code. Times are in seconds.
 */
public class ActivationCode implements Serializable {
    private String deviceCode;
    private String userCode;
    private String verificationUrl;
    private long expiresIn;
    private long interval;

    public ActivationCode(JSONObject json) {
        deviceCode = json.optString("device_code");
        userCode = json.optString("user_code");
        verificationUrl = json.optString("verification_url");
        expiresIn = json.optLong("expires_in");
        interval = json.optLong("interval");
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getInterval() {
        return interval;
    }
}
