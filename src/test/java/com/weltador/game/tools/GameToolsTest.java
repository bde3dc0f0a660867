/*
 * Robolectric tests of the helpers that MainGame and ActivityTools expose to the game. They cover
 * scheduled notifications, the in-game web layer, the update and store dialogs, the waiting dialog
 * and splash, file, zip and device queries, and restart. Most tests start MainGame through Host,
 * call its static entry points, and then check the shadows of system services. NotificationService
 * is driven by hand: each static notify call starts it with an intent, which nextService takes so
 * the test can deliver it as a start command. The update test serves the download from a local
 * HttpServer on a free port.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltador.slg01.pfrance.MainGame;
import com.weltador.slg01.tools.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
    /**
     * Takes the next service the app started and asserts that it is the notification service.
     */
    private static Intent nextService() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String read(File f) throws Exception {
        // Reads the whole file into a string using the platform charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void notificationShowsWhenDueButNotOnceRemovedOrStopped() {
        MainGame g = Host.start(MainGame.class).get();
        shadowOf(g).clearStartedServices(); // the billing bind
        ShadowNotificationManager nm = shadowOf((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE));
        // Adds two notifications with last arguments 1000 and 1200, then removes 71; each call
        // starts the service once, so three intents are delivered in that order.
        MainGame.static_NotifyAdd(71, "Farm", "Harvest ready", 1000);
        MainGame.static_NotifyAdd(72, "Dock", "Ships home", 1200);
        MainGame.static_NotifyRemove(71);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, nextService())
                .create().startCommand(0, 1).withIntent(nextService()).startCommand(0, 2)
                .withIntent(nextService()).startCommand(0, 3);
        // Only 72 remains, titled with the app name and carrying its own text.
        Host.until(() -> nm.size() > 0);
        assertEquals(g.getString(com.weltador.slg01.pfrance.R.string.app_name),
                shadowOf(nm.getAllNotifications().get(0)).getContentTitle().toString());
        assertEquals("Ships home", shadowOf(nm.getAllNotifications().get(0)).getContentText().toString());

        MainGame.static_NotifyAdd(74, "Market", "Prices changed", 500);
        service.withIntent(nextService()).startCommand(0, 4);
        // After 74 is queued, removing -1 stops the service.
        MainGame.static_NotifyRemove(-1);
        assertEquals(NotificationService.class.getName(),
                shadowOf(g).getNextStoppedService().getComponent().getClassName());
        ((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service.destroy();
        Host.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(
                f -> f.getClassName().equals(NotificationService.class.getName()) && f.getMethodName().equals("run")));
        assertEquals(0, nm.size());
    }

    @Test
    public void webPageOpensInWebLayerAndCloses() throws Exception {
        MainGame g = Host.start(MainGame.class).get();
        // Resets the static parameter string before the first open.
        ActivityTools.s_WebViewParmsString = "";
        FrameLayout layer = ActivityTools.GetInstance().m_webLayout;
        assertSame(g.findViewById(android.R.id.content), layer.getParent());
        // about:blank adds no web view and leaves the done flag at 0.
        MainGame.static_OpenUrl("about:blank", "10,20,30,40,300,200");
        assertEquals(0, layer.getChildCount());
        assertEquals(0, MainGame.static_IsOpenWebDone());

        MainGame.static_OpenUrl("http://localhost/x", "10,20,30,40,300,200");
        WebView web = (WebView) layer.getChildAt(0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
        // The six comma-separated numbers become the top, bottom, left and right margins, then
        // width and height, in that order.
        assertArrayEquals(new int[] {10, 20, 30, 40, 300, 200},
                new int[] {p.topMargin, p.bottomMargin, p.leftMargin, p.rightMargin, p.width, p.height});
        assertEquals("http://localhost/x", shadowOf(web).getLastLoadedUrl());
        // After a real URL has opened, the done flag reads 11.
        assertEquals(11, MainGame.static_IsOpenWebDone());
        Thread game = new Thread(() -> { // the game thread closes the page and opens the next
            MainGame.static_CloseUrl();
            MainGame.static_OpenUrl("http://localhost/y", "");
        });
        game.start();
        game.join();
        // Runs the work the game thread posted; close followed by open must leave one view holding
        // the new URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layer.getChildCount());
        assertEquals("http://localhost/y", shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl());
        // Called on the main thread, close removes the view at once.
        MainGame.static_CloseUrl();
        assertEquals(0, layer.getChildCount());
    }

    /**
     * Checks that the next started activity views an APK at a file URI for the given path.
     */
    private static void assertInstall(Activity a, String path) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("file://" + path, i.getDataString());
    }

    @Test
    public void updateNoticeDownloadsAndInstalls() throws Exception {
        MainGame g = Host.start(MainGame.class).get();
        String dir = ActivityTools.GetWritePath();
        // Port 0 picks a free port, and the handler answers every path with the 3 bytes APK.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 3);
            x.getResponseBody().write("APK".getBytes());
            x.close();
        });
        server.start();
        try {
            MainGame.static_ShowNoticeUpdate("New version", "http://127.0.0.1:" + server.getAddress().getPort() + "/u", "u.apk");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version", shadowOf(d).getMessage().toString());
            // Accepting downloads the file into the write path and then starts the installer,
            // which the test polls for.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.until(() -> shadowOf(g).peekNextStartedActivity() != null);
        } finally {
            // Stopped in finally so the port is released even if a check fails.
            server.stop(0);
        }
        assertInstall(g, dir + "/u.apk");
        assertEquals("APK", read(new File(dir, "u.apk")));

        // Nothing serves port 1; declining must dismiss the dialog.
        MainGame.static_ShowNoticeUpdate("New version", "http://127.0.0.1:1/u", "v.apk");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.until(() -> !d.isShowing());

        MainGame.static_InstallApk(dir, "u.apk");
        assertInstall(g, dir + "/u.apk");
        // A file that does not exist starts no activity.
        MainGame.static_InstallApk(dir, "none.apk");
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    @Test
    public void storeNoticeOpensMarket() {
        MainGame g = Host.start(MainGame.class).get();
        MainGame.static_OpenStore();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title, message and both button labels come from the tools module's strings.
        assertArrayEquals(new String[] {g.getString(R.string.notice_open_title), g.getString(R.string.notice_open_content),
                        g.getString(R.string.notice_open_yes), g.getString(R.string.notice_open_no)},
                new String[] {shadowOf(d).getTitle().toString(), shadowOf(d).getMessage().toString(),
                        d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString(),
                        d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString()});
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> shadowOf(g).peekNextStartedActivity() != null);
        // Accepting opens the market details link for the game's package.
        assertEquals("market://details?id=com.weltador.slg01.pfrance", shadowOf(g).getNextStartedActivity().getDataString());
    }

    @Test
    public void waitingDialogAndSplash() {
        MainGame g = Host.start(MainGame.class).get();
        // Clears the static dialog so that SetWaitingDialog builds a new one on this activity.
        ActivityTools.s_WaitingDialog = null;
        ActivityTools.SetWaitingDialog(true);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Waiting...", ((TextView) d.findViewById(R.id.tipTextView)).getText().toString());
        ActivityTools.SetWaitingDialog(false);
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // runs the loading animation's frame, which moves the clock 1 s

        // With 1000 as the time, the splash is still shown at 900 ms, is gone by 1100 ms, and the
        // static layout is then cleared.
        ActivityTools.CreateSplash(g, com.weltador.slg01.pfrance.R.drawable.icon, 1000);
        LinearLayout splash = ActivityTools.m_imgLayout;
        assertSame(g.findViewById(android.R.id.content), splash.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(1, splash.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, splash.getChildCount());
        assertNull(ActivityTools.m_imgLayout);
    }

    @Test
    public void filesAndDevice() throws Exception {
        // French language and region, which the checks below read back as fr and FR.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        Host.start(MainGame.class);
        File dir = new File(ActivityTools.GetWritePath(), "t");
        File f = new File(dir, "a/b/c.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "abc".getBytes());
        File copy = new File(dir, "x/y/c.txt");
        // CopyFile has to create the missing x/y folders itself.
        ActivityTools.CopyFile(f, copy);
        assertEquals("abc", read(copy));
        // The MD5 of abc as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ActivityTools.GetFileMD5(copy));
        Files.write(copy.toPath(), "abc5".getBytes());
        assertEquals("08b23036b726919c08cfe8703a339035", ActivityTools.GetFileMD5(copy)); // keeps its leading zero
        File zip = new File(dir, "z.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry with no data comes before the files, and r.txt must still land inside
            // out/q.
            z.putNextEntry(new ZipEntry("q/")); // a folder entry, as zip tools write them
            z.putNextEntry(new ZipEntry("p.txt"));
            z.write("one".getBytes());
            z.putNextEntry(new ZipEntry("q/r.txt"));
            z.write("two".getBytes());
        }
        ActivityTools.ZipDecompressing(zip.getPath(), dir + "/out");
        assertEquals("one", read(new File(dir, "out/p.txt")));
        assertEquals("two", read(new File(dir, "out/q/r.txt")));
        // Deletes the folder together with everything under it.
        MainGame.static_DeleteForAll(dir.getPath());
        assertFalse(dir.exists());

        assertEquals("fr", ActivityTools.Getlocalization());
        assertEquals("FR", ActivityTools.GetCountry());
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected WiFi network reports TYPE_WIFI and counts as available; with no network the
        // type is -2 and it is not available.
        assertEquals(ConnectivityManager.TYPE_WIFI, ActivityTools.GetNetType());
        assertTrue(ActivityTools.IsNetAvailable());
        cm.setActiveNetworkInfo(null);
        assertEquals(-2, ActivityTools.GetNetType());
        assertFalse(ActivityTools.IsNetAvailable());
        // The name reported for the native library.
        assertEquals("libgame1.so", ActivityTools.GetSoName());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Without phone-state permission, the device id query returns PermissionErr.
        assertEquals("PermissionErr", ActivityTools.GetDeviceID());
    }

    @Test
    public void restartSetsAlarmAndFinishes() {
        MainGame g = Host.start(MainGame.class).get();
        long now = System.currentTimeMillis();
        // The next alarm must be an RTC alarm due about 200 ms after the call that fires the app's
        // launch intent, and the activity must be finishing.
        ActivityTools.RestartGame(100);
        ShadowAlarmManager.ScheduledAlarm a =
                shadowOf((AlarmManager) g.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, a.getType());
        assertTrue(a.getTriggerAtMs() >= now + 200 && a.getTriggerAtMs() <= System.currentTimeMillis() + 200);
        assertTrue(shadowOf(a.operation).getSavedIntent()
                .filterEquals(g.getPackageManager().getLaunchIntentForPackage(g.getPackageName())));
        assertTrue(g.isFinishing());
    }
}
