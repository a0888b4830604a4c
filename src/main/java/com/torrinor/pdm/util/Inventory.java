package com.torrinor.pdm.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store reported: the items the user owns and the details of the items asked for, each
 * by SKU.
 */
public class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<>();
    public final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** The store's description of an item on sale. */
    public static class SkuDetails {
        public final String sku;
        public final String json;

        public SkuDetails(String json) throws JSONException {
            this.json = json;
            this.sku = new JSONObject(json).optString("productId");
        }

        @Override
        public String toString() {
            return "SkuDetails:" + json;
        }
    }

    @Override
    public String toString() {
        return "Inventory: purchases " + purchaseMap.keySet() + ", details " + skuDetailsMap.keySet();
    }
}
