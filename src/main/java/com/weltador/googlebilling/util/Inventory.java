package com.weltador.googlebilling.util;

import java.util.HashMap;
import java.util.Map;

// The owned purchases returned by an inventory query, by SKU.
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /**
     * One entry per SKU: a later purchase of the same SKU replaces the earlier one.
     */
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
