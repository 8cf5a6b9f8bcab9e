/*
 * GET request for an activation code, with no parameters; its response builds one ActivationCode
 * from the whole body object.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.ActivationCode;

public class ActivationCodeRequest extends ApiRequest {
    public ActivationCodeRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/user/activation/code";
    }

    @Override
    public ApiResponse createResponse() {
        return new ActivationCodeResponse();
    }

    public class ActivationCodeResponse extends ApiResponse {
        private ActivationCode activationCode;

        public ActivationCode getActivationCode() {
            return activationCode;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // If the body was an empty JSON array, json is null here and is passed to
            // ActivationCode unchanged.
            activationCode = new ActivationCode(json);
        }
    }
}
