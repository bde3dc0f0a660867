/* Stand-in for Google Play's in-app billing service (billing service, not rebuilt): answers the v3 calls in
   process and plays the buy screen. It answers unpaid (the buy screen returns RESULT_CANCELED) unless a test's
   own call sets it paid; paid purchases are signed with the stand-in's own RSA key. */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each Host.device() call installs a fresh instance, but the static key pair is shared.
 */
public class PlayBilling extends IInAppBillingService.Stub {
    private final Application app;
    private static final KeyPair keyPair = newKeyPair();
    private boolean paid = false;
    // token -> {sku, signed json, signature}
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String buyPackage, buySku, buyPayload;

    private PlayBilling(Application app) {
        this.app = app;
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            return gen.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a new stand-in the binder that bindService hands out for the billing intent. */
    public static PlayBilling install(Application app) {
        PlayBilling instance = new PlayBilling(app);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayBilling"), instance);
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String publicKeyBase64() {
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always reports billing as supported, whatever the API version or type; the Play service
        // reports a non-zero code for versions it does not support.
        return 0;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> datas = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : owned.values()) {
            skus.add(p[0]);
            datas.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyPackage = packageName;
        buySku = sku;
        buyPayload = developerPayload;
        Intent screen = new Intent("standin.PlayBilling.BUY").putExtra("sku", sku).putExtra("developerPayload", developerPayload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // 8 is the v3 "item not owned" code, for unknown or already consumed tokens.
        return owned.remove(purchaseToken) == null ? 8 : 0;
    }

    /** The buy screen's answer to the last getBuyIntent: cancelled when unpaid, a signed purchase when paid. */
    public synchronized Instrumentation.ActivityResult answerBuy() {
        Intent data = new Intent();
        if (!paid) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String[] p = own(buyPackage, buySku, buyPayload);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", p[1]);
        data.putExtra("INAPP_DATA_SIGNATURE", p[2]);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private String[] own(String packageName, String sku, String payload) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payload)
                    .put("purchaseToken", token)
                    .toString();
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(keyPair.getPrivate());
            sig.update(json.getBytes("UTF-8"));
            String[] p = {sku, json, Base64.encodeToString(sig.sign(), Base64.NO_WRAP)};
            owned.put(token, p);
            return p;
        } catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
