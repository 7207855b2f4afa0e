/*
 * Parses the purchase JSON once, at construction, to read the sku; IabHelper later verifies the
 * kept data text against the signature.
 */
package com.melronor.livewp_gallery.android.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase: the purchase data (JSON) as the store sent it, its
 * signature, its item type and the sku read from the data's "productId".
 */
public final class Purchase {
    String itemType;
    String data;
    String signature;
    String sku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.data = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(this.data);
        // optString gives an empty sku when productId is absent; malformed JSON makes the
        // constructor throw JSONException.
        this.sku = o.optString("productId");
    }
}
