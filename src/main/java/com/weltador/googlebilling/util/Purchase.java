/*
 * Parses the purchase JSON once in the constructor into final fields and keeps the raw string and
 * the signature unchanged beside them. Missing keys don't throw: optString gives the empty string
 * and optLong or optInt give 0. Only text that is not a JSON object throws JSONException.
 */
package com.weltador.googlebilling.util;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as Google Play reports it: the signed JSON, its signature and the fields read from it.
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads token and falls back to purchaseToken, so JSON holding only purchaseToken abc
        // gives abc; with neither key the token is empty, and consumeAsync rejects it.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getSignature() { return mSignature; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getToken() { return mToken; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + ", order:" + mOrderId + ", package:" + mPackageName
                + ", time:" + mPurchaseTime + ", state:" + mPurchaseState + "):" + mOriginalJson;
    }
}
