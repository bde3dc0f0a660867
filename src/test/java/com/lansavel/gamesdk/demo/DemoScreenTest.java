/*
 * Robolectric tests of the demo MainActivity's buttons, its status label and how it handles
 * purchase results. Before each test, ticket t6 and an account ending in @android are stored, so
 * the demo opens signed in. Clicks idle the main looper so that posted work runs before any check.
 * The next helper reads the activity started for a result and checks its request code and its
 * target class.
 */
package com.lansavel.gamesdk.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lansavel.gamesdk.LansavelShowMainActivity;
import com.lansavel.gamesdk.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
    private Application app;
    private MainActivity demo;

    @Before
    public void startDemo() {
        app = RuntimeEnvironment.getApplication();
        // Stored before the demo starts, because the label shows the stored ticket.
        Utils.storageTicket(app, "ticket", "t6");
        // An account ending in @android lets the bind button open the bind screen; the later
        // non-guest value bob only shows a toast.
        Utils.storageTicket(app, "account", "0123456789@android");
        demo = Host.start(MainActivity.class).get();
    }

    private void click(int button) {
        demo.findViewById(button).performClick();
        // Runs whatever the click posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label() {
        return ((TextView) demo.findViewById(R.id.textView1)).getText().toString();
    }

    private IntentForResult next(int code, String screen) {
        IntentForResult next = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(code, next.requestCode);
        assertEquals(screen, next.intent.getComponent().getClassName());
        return next;
    }

    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(text));
    }

    @Test
    public void loginShowsTicket() {
        assertEquals("启动游戏：ticket=t6", label());
        click(R.id.loginbtn);
        Activity show = Robolectric.buildActivity(LansavelShowMainActivity.class,
                next(2138, Utils.NUTSPLAYSHOWMAINACTIVITY_PATH).intent).setup().get();
        // Logging out on the account screen and passing its result back makes the demo start the
        // game main screen for a new login.
        show.findViewById(R.id.LogoutBtn).performClick();
        shadowOf(demo).receiveResult(show.getIntent(), shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        IntentForResult login = next(2131, Utils.GAMEMAINACTIVITY_PATH);
        // The ticket in the login result replaces the one shown in the label.
        shadowOf(demo).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("ticket", "t6b"));
        assertEquals("启动游戏：ticket=t6b", label());
    }

    @Test
    public void buttonsBindLogOutAndNeedNetwork() {
        click(R.id.touristBind);
        next(2137, Utils.BINDACTIVITY_PATH);
        // Purchase only logs its click and starts no activity.
        click(R.id.purchasebtn);
        assertTrue(logged("getpurchasebtnClickListener"));
        assertNull(shadowOf(demo).getNextStartedActivityForResult());
        click(R.id.logoutbtn);
        // Logout empties the stored ticket and resets the label.
        assertEquals("", Utils.takeTicket(app, "ticket"));
        assertEquals("未登陆", label());
        Utils.storageTicket(app, "account", "bob");
        click(R.id.touristBind);
        assertEquals(app.getString(R.string.only_tourist_need_bind), ShadowToast.getTextOfLatestToast());

        // With no active network, each of the four buttons must show exactly one no-network toast,
        // start nothing, skip the purchase log and leave ticket t7 stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Utils.storageTicket(app, "ticket", "t7");
        // Clears the logs so the later check sees only what the offline clicks wrote.
        ShadowLog.clear();
        for (int button : new int[] { R.id.loginbtn, R.id.touristBind, R.id.purchasebtn, R.id.logoutbtn }) {
            ShadowToast.reset();
            click(button);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("No Networking！", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(demo).getNextStartedActivityForResult());
        assertFalse(logged("getpurchasebtnClickListener"));
        assertEquals("t7", Utils.takeTicket(app, "ticket"));
    }

    @Test
    public void purchaseResultIsParsedOrLogged() {
        // Purchase data is sent as JSON in the result extra, and the demo logs its fields.
        String purchase = "{\"orderId\":\"o1\",\"productId\":\"gem100\",\"packageName\":\"p\",\"purchaseTime\":\"1\","
                + "\"purchaseState\":\"0\",\"developerPayload\":\"d\",\"purchaseToken\":\"tk\"}";
        shadowOf(demo).callOnActivityResult(2136, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
        assertTrue(logged("productId=gem100"));
        assertTrue(logged("orderId=o1"));
        // A nonzero response code is logged as a failure together with its value.
        shadowOf(demo).callOnActivityResult(2136, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertTrue(logged("purchase response fail"));
        assertTrue(logged("responseCode ==>7"));
        // With no data and a cancel, the response code is logged as -1.
        shadowOf(demo).callOnActivityResult(2136, Activity.RESULT_CANCELED, null);
        assertTrue(logged("responseCode ==>-1"));
    }
}
