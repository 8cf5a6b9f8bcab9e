/*
 * Parsed body of a 400 reply, passed by NetworkManager to onFailure, with status, reason and
 * error_id taken as text ("" when absent). For other failure codes it arrives unparsed and its
 * getters return null.
 */
package com.belritro.sonypicturesstore.network.request;

import org.json.JSONObject;

public class ErrorResponse extends ApiRequest.ApiResponse {
    private String status;
    private String reason;
    private String errorId;

    public String getReason() { return reason; }

    @Override
    protected void parseJson(JSONObject json) {
        status = json.optString("status");
        reason = json.optString("reason");
        errorId = json.optString("error_id");
    }

    public String getErrorId() { return errorId; }
}
