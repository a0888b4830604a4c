/*
 * Parses the store's signed purchase JSON once, in the constructor, and keeps the raw text and
 * signature next to the product id and developer payload read from it. A string that is not a JSON
 * object makes the constructor throw JSONException, while missing keys give empty strings through
 * optString.
 */
package com.torrinor.pdm.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought in the store, read from the purchase data the store signed.
 */
public class Purchase {
    public final String itemType;
    public final String originalJson;
    public final String sku;
    public final String payload;
    public final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.sku = json.optString("productId");
        this.payload = json.optString("developerPayload");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
