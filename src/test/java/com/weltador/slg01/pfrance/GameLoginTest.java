/*
 * Tests the game's SDK login flows, driving each SDK screen the game starts and sending its result
 * back as Android would. After each call into MainGame, screen() checks the request code and class
 * of the next activity started for a result and builds that activity. answer() then clicks a
 * button, waits for the screen to finish and hands its result to the game. Tickets stored
 * beforehand with Utils decide which screen the game opens: 2131 for login, 2138 for the
 * stored-ticket screen, and 2133 or 2132 for the service page. The checks read the static login
 * fields of MainGame.
 */
package com.weltador.slg01.pfrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lansavel.gamesdk.CSPageActivity;
import com.lansavel.gamesdk.GameMainActivity;
import com.lansavel.gamesdk.LansavelShowMainActivity;
import com.lansavel.gamesdk.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {
    private MainGame game;
    private Application app;

    @Before
    public void startGame() {
        // These statics persist across tests in the same process, so each test starts logged out.
        MainGame.s_IsLoginWin = false;
        MainGame.s_IsLogOut = false;
        MainGame.s_GameSDKUID = "";
        game = Host.start(MainGame.class).get();
        app = game.getApplication();
    }

    /** Runs the screen the game started for the given request code. */
    private <T extends Activity> T screen(Class<T> type, int code) {
        IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(code, next.requestCode);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Clicks a button of the screen and hands its result to the game. */
    private void answer(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Host.until(screen::isFinishing);
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Saves a ticket plus the account name "bob"; with a ticket stored, the game opens the 2138
     * screen instead of the login screen.
     */
    private void stored(String ticket) {
        Utils.storageTicket(app, "ticket", ticket);
        Utils.storageTicket(app, "account", "bob");
    }

    @Test
    public void loginOpensLoginScreenAndReportsTicket() throws Exception {
        MainGame.static_SdkLogin();
        GameMainActivity login = screen(GameMainActivity.class, 2131);
        Thread.sleep(500); // Utils.isFastDoubleClick timing of earlier tests
        answer(login, R.id.touristBtn);
        // The tourist login stores a non-empty ticket, which becomes the SDK UID.
        String ticket = Utils.takeTicket(app, "ticket");
        assertFalse(ticket.isEmpty());
        assertTrue(MainGame.s_IsLoginWin);
        assertEquals(ticket, MainGame.s_GameSDKUID);
        // The string reported to the game is the ticket followed by "|".
        assertEquals(ticket + "|", new String(MainGame.static_SdkGetString()));

        // Already logged in, so a second login call opens no screen.
        MainGame.static_SdkLogin();
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // With no active network and logged out, the game shows a "SdkLogin" toast and still opens
        // no screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainGame.s_IsLoginWin = false;
        MainGame.static_SdkLogin();
        // The toast is posted to the main looper, so the looper is run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SdkLogin", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void initWithStoredTicketLogsIn() {
        stored("t2");
        // Init with a stored ticket logs in without any screen and toasts the stored account name.
        MainGame.static_AndroidInit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainGame.s_IsLoginWin);
        assertEquals("t2", MainGame.s_GameSDKUID);
        assertEquals("bob", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTicketScreenEntersGameOrLogsOut() {
        stored("t3");
        MainGame.static_SdkLogin();
        answer(screen(LansavelShowMainActivity.class, 2138), R.id.EnterGameBtn);
        assertTrue(MainGame.s_IsLoginWin);
        assertEquals("t3", MainGame.s_GameSDKUID);

        MainGame.s_IsLoginWin = false;
        MainGame.static_SdkLogin();
        answer(screen(LansavelShowMainActivity.class, 2138), R.id.LogoutBtn);
        assertFalse(MainGame.s_IsLoginWin);
        // Logging out from the stored-ticket screen leads on to the login screen.
        screen(GameMainActivity.class, 2131);
    }

    @Test
    public void logoutAndBindLeaveGameLoggedOut() {
        stored("t4");
        // Logout and bind both open the stored-ticket screen; whichever button is clicked, the
        // game ends logged out with s_IsLogOut still false.
        Runnable[] entries = { MainGame::static_SdkLogout, MainGame::static_SdkBind };
        int[] buttons = { R.id.EnterGameBtn, R.id.LogoutBtn };
        for (int i = 0; i < 2; i++) {
            MainGame.s_IsLoginWin = true;
            entries[i].run();
            answer(screen(LansavelShowMainActivity.class, 2138), buttons[i]);
            assertFalse(MainGame.s_IsLoginWin);
            assertFalse(MainGame.s_IsLogOut);
        }
    }

    @Test
    public void contactUsAndRechargeOpenServicePage() {
        stored("t5");
        MainGame.static_SdkContactUs();
        // The contact-us page gets the stored ticket, and recharge also passes the server code.
        assertEquals("t5", screen(CSPageActivity.class, 2133).getIntent().getStringExtra("ticket"));
        MainGame.static_SdkRecharge("s1", "ext");
        CSPageActivity page = screen(CSPageActivity.class, 2132);
        assertEquals("t5", page.getIntent().getStringExtra("ticket"));
        assertEquals("s1", page.getIntent().getStringExtra("servercode"));
    }
}
