/*
 * End-to-end Robolectric tests of the SDK account screens against a live server. They cover log
 * in, sign up, guest sign-in, the account screen, binding a guest, changing a password, the custom
 * service and recharge pages, and behaviour when the server is down or the device was offline at
 * init. Each test sets a new device id and derives its account names from it, so accounts left on
 * the server by earlier runs do not clash. The helpers share one pattern: click a view by id,
 * build the activity that the previous screen started with that intent, fill fields, then wait for
 * the screen to finish and check its result code, its ticket extra and what Utils stored.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.lansavel.gamesdk.demo.MainActivity;
import com.lansavel.gamesdk.demo.R;
import com.lansavel.gamesdk.utils.LightHttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private MainActivity main;
    private String n; // this test's device id (8 digits), also in its account names: the server outlives a test

    @Before
    public void startDemo() {
        // Takes microseconds from System.nanoTime modulo 10^8 and pads to 8 digits; for example,
        // 123456789012 ns gives 123456789 µs, which becomes 23456789.
        n = String.format("%08d", System.nanoTime() / 1000 % 100000000);
        // Set before the demo starts, because the guest account is named from this id as n@android
        // and later checks compare against that.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, n);
        main = Host.start(MainActivity.class).get(); // calls LansavelUtil.init
    }

    @Test
    public void initStoresTheAccessToken() {
        // Init must leave a 32-character lowercase hex token under the key Token.
        assertTrue(stored("Token").matches("[0-9a-f]{32}"));
    }

    @Test
    public void logIn() {
        String acct = "log" + n;
        // Creates the account directly through the backend, so the screens under test only have to
        // sign in.
        LansavelUtil.backendSignup(main, acct, "secret2");
        click(main, R.id.loginbtn);
        GameMainActivity game = open(main, GameMainActivity.class);
        click(game, R.id.LoginBtn);
        LoginActivity login = open(game, LoginActivity.class);
        // The first attempt pairs a wrong account name with the right password.
        type(login, R.id.accountField, "abc", R.id.passwdField, "secret2");
        click(login, R.id.signinBtn);
        assertEquals(str("account_password_verify_fail"), toast());
        assertNull(ShadowDialog.getLatestDialog()); // no request: its progress dialog never showed
        type(login, R.id.accountField, acct);
        click(login, R.id.signinBtn);
        String ticket = ticketOf(login);
        // The ticket must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(ticket)));
        assertEquals(acct, stored("account"));
        // Hands the login screen's result back to the game screen, which must then finish with the
        // same ticket.
        pass(game, login);
        assertEquals(ticket, ticketOf(game));
    }

    @Test
    public void register() {
        click(main, R.id.loginbtn);
        GameMainActivity game = open(main, GameMainActivity.class);
        // The password and its repeat differ, which gives password_verify_fail; the repeat is then
        // corrected on the same screen.
        RegActivity reg = signUp(game, "secret3", "secret4");
        assertEquals(str("password_verify_fail"), toast());
        type(reg, R.id.repeatPasswdField, "secret3");
        click(reg, R.id.signupBtn);
        ticketOf(reg);
        assertEquals(str("signup_success"), toast());
        // A second sign-up with the same name must be refused with status_account_exist, and the
        // screen must stay open.
        reg = signUp(game, "secret3", "secret3");
        Host.until(() -> str("status_account_exist").equals(toast()));
        assertFalse(reg.isFinishing());
    }

    /**
     * Opens the sign-up screen from the game screen, fills an account named from n and both
     * password fields, submits, and returns the screen for the caller's checks.
     */
    private RegActivity signUp(GameMainActivity game, String password, String repeat) {
        click(game, R.id.RegBtn);
        RegActivity reg = open(game, RegActivity.class);
        type(reg, R.id.accountField, "reg" + n, R.id.passwdField, password, R.id.repeatPasswdField, repeat);
        click(reg, R.id.signupBtn);
        return reg;
    }

    @Test
    public void guest() throws InterruptedException {
        String acct = "gst" + n;
        LansavelUtil.backendTouristBind(main, acct, "secret5"); // this device's guest was bound before
        click(main, R.id.loginbtn);
        GameMainActivity game = open(main, GameMainActivity.class);
        Thread.sleep(500); // out of Utils.isFastDoubleClick's window
        click(game, R.id.touristBtn);
        ticketOf(game);
        // The guest resolves to the account bound earlier, so the stored account becomes that name
        // instead of n@android.
        Host.until(() -> acct.equals(stored("account")));
    }

    @Test
    public void accountScreen() {
        String acct = "acc" + n;
        // Stores a backend ticket and the account name; the account screen shows that name.
        Utils.storageTicket(main, "ticket", LansavelUtil.backendSignup(main, acct, "secret6"));
        Utils.storageTicket(main, "account", acct);
        LansavelShowMainActivity screen = accountScreen(acct, false);
        click(screen, R.id.EnterGameBtn);
        // Enter game finishes with a ticket and showLogin false, while logout finishes with
        // showLogin true and empties the stored ticket.
        assertEquals("false", ticketResult(screen).getStringExtra("showLogin"));
        screen = accountScreen(acct, false);
        click(screen, R.id.LogoutBtn);
        assertEquals("true", finished(screen, RESULT_OK).getStringExtra("showLogin"));
        assertEquals("", stored("ticket"));
        signInAsGuest();
        // A guest is shown as the tourist-account label plus @ plus the device id, with the bind
        // button visible instead of change password.
        accountScreen(str("lansavel_viewstring_touristaccount") + "@" + n, true);
    }

    /**
     * Opens the account screen from the demo and checks the shown name; the guest flag decides
     * which one of bind and change password must be visible.
     */
    private LansavelShowMainActivity accountScreen(String shown, boolean guest) {
        click(main, R.id.loginbtn);
        LansavelShowMainActivity screen = open(main, LansavelShowMainActivity.class);
        assertEquals(shown, ((Button) screen.findViewById(R.id.touristBtn)).getText().toString());
        assertEquals(guest, screen.findViewById(R.id.TouristBindBtn).getVisibility() == View.VISIBLE);
        assertEquals(!guest, screen.findViewById(R.id.ModifyPasswordBtn).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void bind() {
        String acct = "bnd" + n;
        // An account named tkn plus n already exists, so the first bind attempt hits an account
        // that is in use.
        LansavelUtil.backendSignup(main, "tkn" + n, "secret7");
        signInAsGuest();
        bindAs("tkn" + n);
        Host.until(() -> str("account_been_used").equals(toast()));
        // A fresh name succeeds: the bind screen finishes OK and the stored account becomes that
        // name.
        finished(bindAs(acct), RESULT_OK);
        assertEquals(str("bind_success"), toast());
        assertEquals(acct, stored("account"));
        // Once bound, the demo's bind button only shows a toast and starts nothing.
        click(main, R.id.touristBind);
        assertEquals(str("only_tourist_need_bind"), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.logoutbtn);
        signInAsGuest(); // the same device's guest, bound now
        bindAs("new" + n);
        // Binding a guest that is already bound is refused with tourist_been_bound.
        Host.until(() -> str("tourist_been_bound").equals(toast()));
    }

    private TouristBindActivity bindAs(String acct) {
        click(main, R.id.touristBind);
        TouristBindActivity bind = open(main, TouristBindActivity.class);
        // Both password fields match here, so any refusal comes from the server's answer.
        type(bind, R.id.accountField, acct, R.id.passwdField, "secret8", R.id.repeatPasswdField, "secret8");
        click(bind, R.id.signupBtn);
        return bind;
    }

    @Test
    public void bindWantsTheRepeatAsTyped() {
        signInAsGuest();
        click(main, R.id.touristBind);
        TouristBindActivity bind = open(main, TouristBindActivity.class);
        // The repeat differs from the password only in letter case, and the comparison must still
        // reject it.
        type(bind, R.id.accountField, "cas" + n, R.id.passwdField, "secret8", R.id.repeatPasswdField, "Secret8");
        click(bind, R.id.signupBtn);
        assertEquals(str("password_verify_fail"), toast());
    }

    @Test
    public void changePassword() {
        String acct = "pwd" + n, first = LansavelUtil.backendSignup(main, acct, "secret9");
        Utils.storageTicket(main, "ticket", first);
        Utils.storageTicket(main, "account", acct);
        LansavelShowMainActivity screen = accountScreen(acct, false);
        click(screen, R.id.ModifyPasswordBtn);
        ModifyPasswordActivity modify = open(screen, ModifyPasswordActivity.class);
        // The wrong original password goes first and must be rejected; the loop then retypes every
        // field with the right one on the same screen.
        for (String origin : new String[] { "wrong9", "secret9" }) {
            type(modify, R.id.OriginPasswordField, origin, R.id.passwdField, "newpass", R.id.repeatPasswdField, "newpass");
            click(modify, R.id.ModifyPasswordBtn);
            if (origin.startsWith("w")) {
                Host.until(() -> str("status_origin_password_invalid").equals(toast()));
            }
        }
        String ticket = ticketOf(modify);
        // A successful change issues a new ticket that differs from the sign-up ticket, and the
        // account screen then returns it.
        assertNotEquals(first, ticket);
        pass(screen, modify);
        assertEquals(ticket, ticketOf(screen));
    }

    @Test
    public void touristAndOauthSignIn() {
        // Without phone-state permission, guest sign-in must still finish with a ticket.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ticketOf(Robolectric.buildActivity(TouristSignIn.class).setup().get());
        // The OAuth screen reads the id and source from extras, and the stored account joins them
        // as fb<n>@facebook.
        Intent intent = new Intent(main, OauthSingIn.class).putExtra("oauthId", "fb" + n).putExtra("oauthSource", "facebook");
        ticketOf(Robolectric.buildActivity(OauthSingIn.class, intent).setup().get());
        assertEquals("fb" + n + "@facebook", stored("account"));
    }

    @Test
    public void serverDown() throws InterruptedException {
        Utils.baseURL += "/down"; // the server answers 404 not found
        // With the server answering 404, both screens finish cancelled.
        finished(Robolectric.buildActivity(TouristSignIn.class).setup().get(), RESULT_CANCELED);
        finished(Robolectric.buildActivity(OauthSingIn.class).setup().get(), RESULT_CANCELED);
        click(main, R.id.loginbtn);
        GameMainActivity game = open(main, GameMainActivity.class);
        Thread.sleep(500); // out of Utils.isFastDoubleClick's window
        click(game, R.id.touristBtn);
        Host.until(() -> str("login_fail").equals(toast()));
        click(game, R.id.LoginBtn); // its request waits for the guest's account lookup
        LoginActivity login = open(game, LoginActivity.class);
        type(login, R.id.accountField, "dwn" + n, R.id.passwdField, "secret2");
        click(login, R.id.signinBtn);
        Host.until(() -> str("account_password_verify_fail").equals(toast()));
        // Neither screen finishes after these failures, so the user can retry.
        assertFalse(game.isFinishing() || login.isFinishing());
        Utils.storageTicket(main, "ticket", "a stale ticket");
        // With the server down and a stale ticket stored, touristSignin returns the string 0.
        assertEquals("0", LansavelUtil.touristSignin(main));
    }

    @Test
    public void signInAfterOfflineStart() {
        // Clears both shared HTTP clients so that init has to create them again.
        LansavelUtil.liteHttp = LightHttpUtil.liteHttp = null; // a new process
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // Init runs with no active network; once the network is restored, a sign-up must still get
        // a ticket.
        shadowOf(net).setActiveNetworkInfo(null);
        LansavelUtil.init(main, "YOUR_APP_ID", "YOUR_APP_SECRET");
        shadowOf(net).setActiveNetworkInfo(online);
        assertTrue(LansavelUtil.backendSignup(main, "off" + n, "secret1").matches("[0-9a-f]{32}"));
    }

    @Test
    public void customServiceAndRecharge() {
        LansavelUtil.showCustomService(main);
        finished(open(main, CSPageActivity.class), RESULT_CANCELED);
        assertEquals(str("login_at_first"), toast());
        String ticket = LansavelUtil.backendSignup(main, "csp" + n, "secret1");
        Utils.storageTicket(main, "ticket", ticket);
        // The expected URL is built from baseURL, the fixed client id, the stored token and the
        // ticket, with the server code left at the end.
        String page = Utils.baseURL + "/SDK/csPage.do?clientID=YOUR_APP_ID&token=" + stored("Token") + "&ticket=" + ticket + "&servercode=";
        LansavelUtil.showCustomService(main);
        // Custom service is compared by prefix only, while recharge must end exactly with its
        // server code s42.
        assertTrue(loaded().startsWith(page));
        LansavelUtil.showRecharge(main, "s42", "ext");
        assertEquals(page + "s42", loaded());
    }

    /**
     * Opens the page screen the demo just started, waits until its web view has loaded a URL, and
     * returns that URL.
     */
    private String loaded() {
        WebView web = open(main, CSPageActivity.class).findViewById(R.id.webView);
        Host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private void signInAsGuest() {
        LansavelUtil.touristSignin(main); // returns once the ticket and account are stored
        Host.until(() -> stored("account").equals(n + "@android"));
    }

    /**
     * Takes the next activity the caller started, asserts its class, and builds and sets it up
     * with that intent.
     */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits until the screen finishes, asserts its result code, and returns its result intent.
     */
    private static Intent finished(Activity screen, int code) {
        Host.until(screen::isFinishing);
        assertEquals(code, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** RESULT_OK with a ticket from the server, the stored one. */
    private Intent ticketResult(Activity screen) {
        Intent data = finished(screen, RESULT_OK);
        assertTrue(data.getStringExtra("ticket").matches("[0-9a-f]{32}"));
        assertEquals(stored("ticket"), data.getStringExtra("ticket"));
        return data;
    }

    private String ticketOf(Activity screen) {
        return ticketResult(screen).getStringExtra("ticket");
    }

    /**
     * Delivers the screen's result to the caller as an activity result keyed by the screen's own
     * start intent.
     */
    private static void pass(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Arguments alternate between a view id and its text, so they must come in pairs.
     */
    private static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Looks the string up by name through the SDK, so toasts are compared with the text the app
     * actually shows.
     */
    private String str(String name) {
        return GameResource.getStringResourceByName(main, name);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads what the SDK stored under the given key.
     */
    private String stored(String key) {
        return Utils.takeTicket(main, key);
    }
}
