/*
 * Robolectric tests that drive tracking through the MainGame activity. They set the network state,
 * start the activity, wait until the web view loads a URL containing expected text, and compare
 * that URL with the rows in the local message table. Server answers are simulated by calling
 * NCTrackingCallback on the web view directly, and reflection reaches the private singleton, its
 * thread and its web view.
 */
package cn.sybeno.trackingcode.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.weltador.slg01.pfrance.MainGame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Every sent URL starts with this address; the tests check the parameters that follow it.
     */
    private static final String SERVER = "http://cn.track.example/services/sendEvt?db=0";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainGame> game;

    private static Field field(String name) throws Exception {
        Field f = SybeNoLogic.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Stops the singleton's thread and drops it: each test, and the classes after, start a fresh one. */
    @Before
    @After
    public void dropSingleton() throws Exception {
        Object old = field("mSelf").get(null);
        if (old != null) {
            field("isBreak").set(old, false);
            Thread thread = (Thread) field("mThread").get(old);
            // Waits at most one second, so a thread that doesn't end cannot hang the run.
            if (thread != null) thread.join(1000);
        }
        field("mSelf").set(null, null);
    }

    private static SybeNoWebView webView() {
        try {
            return (SybeNoWebView) field("mWebView").get(SybeNoLogic.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String url() {
        // Null until the singleton has a web view; otherwise the last URL the shadow web view was
        // asked to load.
        return webView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    private static String sent(String text) {
        Host.until(() -> url() != null && url().contains(text));
        return url();
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        Cursor c = new DataStorageManager(app).queryDatabase();
        while (c.moveToNext()) rows.add(c.getString(1));
        c.close();
        return rows;
    }

    private void wifi() {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Registers a connected wifi network both under TYPE_WIFI and as the active network, so a
        // lookup by either route sees wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    /** The device is on wifi; MainGame starts as the launcher starts it, and its start message is sent. */
    private void start() {
        wifi();
        game = Host.start(MainGame.class);
        sent("et=");
    }

    @Test
    public void resumeSendsStartMessageOnWifi() {
        game = Host.start(MainGame.class);
        int[] tries = {0};
        // The counter gives Host.until 50 rounds, enough time for any pending send to appear
        // before the null check.
        Host.until(() -> ++tries[0] > 50);
        assertNull(url()); // mobile data only: MainGame's policy sends on wifi alone
        wifi();
        sent("et=");
        // The start message stays in the table after it is sent, and the URL's et parameter must
        // embed that stored row verbatim.
        List<String> rows = stored();
        assertEquals(1, rows.size());
        String url = url();
        assertTrue(url, url.startsWith(SERVER + "&cid=conversionId&"));
        assertTrue(url, url.contains("&hid=GooglePlay-En&"));
        assertTrue(url, url.contains("&apn=com.weltador.slg01.pfrance&av=1.0%281%29&"));
        assertTrue(url, url.endsWith("&et={\"la\":[" + rows.get(0) + "]}"));
    }

    @Test
    public void longQueueIsSentInPartsAsJson() throws Exception {
        game = Host.start(MainGame.class);
        // Queues 150 events before wifi is set; the first send must carry fewer than all of them.
        for (int i = 0; i < 150; i++) SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", i);
        wifi();
        JSONObject et = new JSONObject(sent("et=").split("&et=")[1]);
        int events = et.getJSONArray("ev").length();
        assertTrue(events < 150);
        // A 200 answer removes just the events that were sent: if 100 went out, 50 rows remain.
        webView().NCTrackingCallback(200, "sid1", 3600);
        assertEquals(150 - events, stored().size());
    }

    @Test
    public void linkSessionIsSentAndIntentKept() {
        wifi();
        Host.device();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?sid=s1")).putExtra("from", "link");
        // Built by hand rather than through Host.start so that the link intent reaches the
        // activity; the test checks that its sid is sent and that the extra survives on getIntent.
        game = Robolectric.buildActivity(MainGame.class, link).create().start().resume().visible();
        assertTrue(sent("et=").contains("&sid=s1&"));
        assertEquals("link", game.get().getIntent().getStringExtra("from"));
    }

    @Test
    public void eventAndPauseAreStored() throws Exception {
        start();
        SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", 7);
        // The one-second wait before pause makes the stored dur at least 1.
        Thread.sleep(1000);
        game.pause();
        List<String> rows = stored();
        // Row 0 is the start message, row 1 the event, and row 2 the record written on pause.
        JSONObject ev = new JSONObject(rows.get(1)), te = new JSONObject(rows.get(2));
        assertEquals("cat act lab 7", ev.get("cat") + " " + ev.get("act") + " " + ev.get("lab") + " " + ev.get("val"));
        assertEquals(MainGame.class.getName(), te.get("awn"));
        assertTrue(te.getInt("dur") >= 1);
    }

    @Test
    public void serverAnswerEndsSendOrStopsTracking() {
        start();
        webView().NCTrackingCallback(400, null, 0); // refused: the next message is sent again
        SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", 0);
        sent("\"ev\":[");
        webView().NCTrackingCallback(200, "sid1", 3600);
        assertTrue(stored().isEmpty());
        SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", 1);
        String ev = stored().get(0);
        assertTrue(ev, ev.contains("\"sid\":\"sid1\""));
        // Once a session exists, the URL carries sid, os and pv instead of the first-start
        // parameters, followed by the stored event.
        assertEquals(SERVER + "&sid=sid1&os=0&pv=2.0.2&et={\"ev\":[" + ev + "]}", sent("sid1"));

        // A 403 answer creates dsFile, and later events are no longer stored: the table keeps only
        // the earlier event.
        webView().NCTrackingCallback(403, null, 0);
        assertTrue(app.getFileStreamPath("dsFile").exists());
        SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", 2);
        assertEquals(List.of(ev), stored());
    }

    @Test
    public void customPolicySendsOnlyOnDispatch() {
        start();
        webView().NCTrackingCallback(200, "sid1", 3600);
        // Under the custom policy events are stored but not sent until dispatch; the 50-round wait
        // with an unchanged URL shows this.
        SybeNoTrackingCode.setDispatchPolicy(SybeNoTrackingCode.POLICY_CUSTOM);
        SybeNoTrackingCode.onEvent(game.get(), "cat", "act", "lab", 1);
        String before = url();
        int[] tries = {0};
        Host.until(() -> ++tries[0] > 50);
        assertEquals(before, url());
        SybeNoTrackingCode.dispatch();
        assertTrue(sent("sid1").endsWith("et={\"ev\":[" + stored().get(0) + "]}"));
    }
}
