/* Stand-in for Play Billing 3's SkuDetails (see BillingClient): a product's details as JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    /**
     * Holds only productId and type; the store's details also carry price.
     */
    static SkuDetails of(String sku, String type) {
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", type).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }
}
