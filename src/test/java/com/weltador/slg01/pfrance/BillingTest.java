package com.weltador.slg01.pfrance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import com.weltador.googlebilling.util.IabHelper;
import com.weltador.googlebilling.util.IabResult;
import com.weltador.googlebilling.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<MainGame> game;

    @Before
    public void start() {
        // These static fields keep their values from one test to the next, so each test is reset
        // to no selected item and no credited purchase.
        SdkGoogleTools.s_PaySelector = -1;
        MainGame.s_PayBackString = null;
        game = Host.start(MainGame.class);
        Host.until(() -> logged("Setup In successful"));
    }

    /**
     * Matches a substring of any message logged under the "MyGoogle" tag since the logs were last
     * cleared.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("MyGoogle").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startupSetsUpAndRestoresNothing() {
        assertTrue(MainGame.s_SdkGoogleTools.m_PayHelper.isSetupDone());
        assertFalse(logged("Restore:"));
    }

    private Intent payAndAnswer() {
        // Index 2 with payload "payload" selects the SKU ending "_3", as the JSON checks below
        // show.
        MainGame.static_SdkPayXM("2,payload");
        assertEquals(10003, shadowOf(game.get()).getLastIntentSenderRequest().requestCode);
        ActivityResult answer = Host.billing.answerBuy();
        game.get().onActivityResult(10003, answer.getResultCode(), answer.getResultData());
        return answer.getResultData();
    }

    @Test
    public void unpaidAndUnsignedPurchasesAreNotCredited() {
        payAndAnswer();
        assertTrue(logged("Error purchasing: IabResult: User canceled."));
        assertNull(MainGame.s_PayBackString);

        ShadowLog.clear();
        Host.billing.setPaid(true);
        String json = payAndAnswer().getStringExtra("INAPP_PURCHASE_DATA");
        assertTrue(json, json.contains("\"productId\":\"warship_fr_play_googleplay_3\""));
        assertTrue(json, json.contains("\"developerPayload\":\"payload\""));
        assertTrue(logged("Error purchasing: IabResult: Signature verification failed"));
        assertNull(MainGame.s_PayBackString);
    }

    @Test
    public void consumedPurchaseOfSelectedSkuIsCredited() throws Exception {
        String json = "{\"productId\":\"warship_fr_play_googleplay_3\",\"developerPayload\":\"payload\",\"purchaseToken\":\"t\"}";
        Purchase purchase = new Purchase("inapp", json, "signature");
        IabHelper.OnConsumeFinishedListener consumed = MainGame.s_SdkGoogleTools.mConsumeFinishedListener;
        IabResult ok = new IabResult(0, "consumed");
        // With no SKU selected (-1), or with index 0, a consumed purchase gives no credit.
        for (int selector : new int[] {0, -1}) {
            SdkGoogleTools.s_PaySelector = selector;
            consumed.onConsumeFinished(purchase, ok);
            assertNull(MainGame.s_PayBackString);
        }
        SdkGoogleTools.s_PaySelector = 2;
        consumed.onConsumeFinished(purchase, ok);
        // Credit is reported as payload, signature and purchase JSON joined by "|".
        assertEquals("payload|signature|" + json, MainGame.s_PayBackString);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream()
                .anyMatch(l -> l.msg.startsWith("trackEvent af_purchase") && l.msg.contains("af_revenue=9.99")));
    }

    @Test
    public void destroyDisposesHelper() {
        game.pause().stop().destroy();
        // Destroying the game unbinds the billing service connection.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void signatureCheckRefusesBadSignatureAndUndecodableKey() {
        Host.billing.setPaid(true);
        Intent data = Host.billing.answerBuy().getResultData();
        String json = data.getStringExtra("INAPP_PURCHASE_DATA"), sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
        String key = Host.billing.publicKeyBase64();
        assertTrue(IabHelper.verifyPurchase(key, json, sig));
        // Changing only the first character of the Base64 signature must make the check fail.
        assertFalse(IabHelper.verifyPurchase(key, json, (sig.charAt(0) == 'A' ? "B" : "A") + sig.substring(1)));
        // A trailing space changes the signed bytes, so the same signature no longer matches.
        assertFalse(IabHelper.verifyPurchase(key, json + " ", sig));
        assertFalse(IabHelper.verifyPurchase(SdkGoogleTools.STR_GOOGLE_KEY, json, sig));
    }
}
