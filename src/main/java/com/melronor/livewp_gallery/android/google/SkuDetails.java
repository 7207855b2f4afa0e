/*
 * Parses one product's JSON text into string fields and keeps the raw text for toString, alongside
 * the item type passed in by the caller.
 */
package com.melronor.livewp_gallery.android.google;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    String description;
    String itemType;
    String json;
    String price;
    String productId;
    String title;
    String type;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        // optString returns an empty string for absent keys, so only malformed JSON makes the
        // constructor throw.
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + this.json;
    }
}
