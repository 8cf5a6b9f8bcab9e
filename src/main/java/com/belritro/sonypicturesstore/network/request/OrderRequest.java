/*
 * POST to the order endpoint with a submit flag, a payment method and an array of offer ids,
 * serialised as JSON by getBody. The response keeps subtotal, shipping, tax and total exactly as
 * the server's text, each "" when missing.
 */
package com.belritro.sonypicturesstore.network.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest extends PostRequest {
    private boolean submit;
    private String paymentMethod;
    private JSONArray offerIds;

    public OrderRequest(Context context, boolean submit, String paymentMethod, JSONArray offerIds) {
        super(context);
        this.submit = submit;
        this.paymentMethod = paymentMethod;
        this.offerIds = offerIds;
    }

    @Override
    protected String getUrl() {
        return "https://media-store.example/api/store/order";
    }

    @Override
    public ApiResponse createResponse() {
        return new OrderResponse();
    }

    @Override
    public String getBody() throws JSONException {
        // Example: submit false, paymentMethod "card" and offerIds [1, 2] produce an object with
        // submit false, payment_method "card" and offer_ids [1, 2]. JSONObject.put with a null
        // value removes the key, so a null paymentMethod or offerIds is left out of the body.
        final JSONObject json = new JSONObject();

        json.put("submit", submit);
        json.put("payment_method", paymentMethod);
        json.put("offer_ids", offerIds);

        return json.toString();
    }

    public class OrderResponse extends ApiResponse {
        private String subtotal;
        private String shipping;
        private String tax;
        private String total;

        public String getSubtotal() {
            return subtotal;
        }

        @Override
        protected void parseJson(JSONObject json) {
            // The amounts stay strings and are never converted to numbers, so formatting is
            // whatever the server sends.
            subtotal = json.optString("subtotal");
            shipping = json.optString("shipping");
            tax = json.optString("tax");
            total = json.optString("total");
        }

        public String getTax() {
            return tax;
        }

        public String getTotal() {
            return total;
        }
    }
}
