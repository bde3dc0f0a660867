/*
 * Tests the startup of MainGame and the static entry points the native side calls: window and view
 * setup, the version and Wi-Fi queries, the back-key exit dialog, and event tracking. tracking()
 * reads private fields of the SybeNoLogic singleton through reflection, and last() returns the
 * newest entry of its mQueue. AppsFlyer calls are checked through the messages logged under the
 * "AppsFlyer" tag. Each test starts the game through Host, which waits for the SDK's init reply.
 */
package com.weltador.slg01.pfrance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltador.game.tools.ActivityTools;
import com.weltador.slg01.tools.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** A field of the tracking singleton SybeNoLogic (package-private, so reached by reflection). */
    static Object tracking(String name) throws Exception {
        Class<?> c = Class.forName("cn.sybeno.trackingcode.android.SybeNoLogic");
        Method m = c.getDeclaredMethod("getInstance");
        m.setAccessible(true);
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(m.invoke(null));
    }

    /**
     * The newest tracking event in the queue, as a JSON string; fails if the queue is empty.
     */
    static String last() throws Exception {
        List<?> q = (List<?>) tracking("mQueue");
        return (String) q.get(q.size() - 1);
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainGame> c = Host.start(MainGame.class); // waits for the init.do reply ("Token")
        MainGame a = c.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        // Type 0 with a null argument yields null.
        assertNull(MainGame.J2CGetStringByType(0, null));
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, so the game window must be full
        // screen.
        assertTrue((a.getWindow().getAttributes().flags & 1024) != 0);
        assertSame(a, ActivityTools.s_MainAct);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The content view holds the GL surface first and then a plain FrameLayout, not a
        // subclass.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(FrameLayout.class, content.getChildAt(1).getClass());
        assertEquals(a.getFilesDir().getAbsolutePath(), ActivityTools.GetWritePath());
        assertSame(a, MainGame.s_Game);
        // Billing setup finishes asynchronously, so the test waits for it before reading the
        // tracking fields.
        Host.until(() -> MainGame.s_SdkGoogleTools.m_PayHelper.isSetupDone());
        assertEquals("conversionId", tracking("mCid"));
        assertEquals("GooglePlay-En", tracking("mHid"));
        assertEquals(0, tracking("mPolicy"));
        assertEquals(true, tracking("isOnlyWifi"));
        List<String> af = logs("AppsFlyer");
        // AppsFlyer is given the device id and the secure Android id, then started with the dev
        // key.
        assertTrue(af.contains("setImeiData " + ActivityTools.GetDeviceID()));
        assertTrue(af.contains("setAndroidIdData "
                + Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID)));
        assertTrue(af.contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        // Pausing queues an event whose "awn" names the activity class; resuming queues one with
        // "utc" and no "apn".
        c.pause();
        assertTrue(last().contains("\"awn\":\"" + MainGame.class.getName() + "\""));
        c.resume();
        assertTrue(last().contains("\"utc\":") && !last().contains("\"apn\":"));
    }

    @Test
    public void backKeyAsksBeforeExit() {
        MainGame a = Host.start(MainGame.class).get();
        // The back key is consumed and opens a confirm dialog whose texts come from the tools
        // resources.
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.notice_exit_title), shadowOf(d).getTitle().toString());
        assertEquals(a.getString(R.string.notice_exit_content), shadowOf(d).getMessage().toString());
        assertEquals(a.getString(R.string.notice_exit_yes), d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(a.getString(R.string.notice_exit_no), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button dismisses the dialog asynchronously, so the test waits for it to
        // close.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> !d.isShowing());
    }

    @Test
    public void versionAndWifi() {
        MainGame a = Host.start(MainGame.class).get();
        // Both values come back as byte arrays, which are compared as strings.
        assertEquals("1.0", new String(MainGame.static_GetVersionName()));
        assertEquals("1", new String(MainGame.static_GetVersionCode()));
        ConnectivityManager cm = a.getApplication().getSystemService(ConnectivityManager.class);
        // static_IsWifi is true for an active Wi-Fi network and false for mobile.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(type == ConnectivityManager.TYPE_WIFI, MainGame.static_IsWifi());
        }
    }

    @Test
    public void payItemTracking() throws Exception {
        Host.start(MainGame.class);
        MainGame.static_SdkPayItemXM("0");
        MainGame.static_SdkPayItemXM("1,42");
        // "1,42" queues a tracking event with act "register" and category "42".
        assertTrue(last().contains("\"cat\":\"42\"") && last().contains("\"act\":\"register\""));
        MainGame.static_SdkPayItemXM("9,level_up");
        // Together, the three calls log a login, a registration with customer id 42, and a custom
        // level_up event.
        assertTrue(logs("AppsFlyer").containsAll(List.of("trackEvent af_login null",
                "trackEvent af_complete_registration {af_customer_user_id=42}", "trackEvent level_up null")));
    }
}
