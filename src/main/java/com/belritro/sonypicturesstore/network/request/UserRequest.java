/*
 * GET request for the signed-in user's account; the response builds one Account from the whole
 * body object.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONObject;

import com.belritro.sonypicturesstore.model.Account;

public class UserRequest extends ApiRequest {
    public UserRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/user";
    }

    @Override
    public ApiResponse createResponse() {
        return new UserResponse();
    }

    public class UserResponse extends ApiResponse {
        private Account user;

        public Account getUser() {
            return user;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // An empty-array body yields null json, which is passed to Account unchanged.
            user = new Account(json);
        }
    }
}
