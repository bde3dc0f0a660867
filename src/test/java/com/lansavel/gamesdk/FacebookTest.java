/*
 * Robolectric tests of the Facebook sign-in button on GameMainActivity and of the share, send and
 * request helpers in LansavelUtil. The login tests clear the current Facebook token and start the
 * demo through Host. They then click the button, which they find by its resource name, take the
 * login intent the activity started for a result, and answer it through the activity's shadow.
 * Afterwards they check whether the screen finished, what result it returned and what Utils
 * stored. The helper test only compares the log lines each dialog writes.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.lansavel.gamesdk.demo.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void facebookLogin() {
        // Starts with no current token or profile, because each pass of the loop below expects the
        // click to start a login intent.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Application app = (Application) Host.start(MainActivity.class).get().getApplicationContext();
        GameMainActivity gm = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        ShadowActivity s = shadowOf(gm);
        // Cancelled comes first and OK second, so the same activity must stay open after a cancel
        // and accept a second click; only the OK pass may finish it.
        for (int code : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            gm.findViewById(gm.getResources().getIdentifier("fb_Btn", "id", gm.getPackageName())).performClick();
            ShadowActivity.IntentForResult login = s.getNextStartedActivityForResult();
            assertEquals(LoginManager.LOGIN_ACTION, login.intent.getAction());
            // The action and the request code are checked on every pass, and the result below is
            // delivered with this same intent.
            assertEquals(0xface, login.requestCode);
            // The result extras carry user id 1234 and a name; the account stored later is this id
            // joined with @facebook.
            s.receiveResult(login.intent, code, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1234")
                    .putExtra(LoginManager.EXTRA_NAME, "Ann"));
            Host.until(() -> true);
            assertEquals(code == Activity.RESULT_OK, gm.isFinishing());
        }
        // After both passes the activity's result must be RESULT_OK, and its ticket extra must
        // equal the non-empty ticket kept in storage.
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        String ticket = Utils.takeTicket(app, "ticket");
        assertFalse(ticket.isEmpty());
        assertEquals(ticket, s.getResultIntent().getStringExtra("ticket"));
        // Polls, because the account value appears only after the ticket has been written.
        Host.until(() -> "1234@facebook".equals(Utils.takeTicket(app, "account"))); // stored after the ticket
        // Waits until the tag checked here has logged a message starting with trackEvent af_.
        Host.until(() -> ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("trackEvent af_")));
    }

    @Test
    public void facebookSignUpFails() {
        AccessToken.setCurrentAccessToken(null);
        Host.start(MainActivity.class);
        Utils.baseURL += "/down"; // the server answers 404 not found
        GameMainActivity gm = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        gm.findViewById(gm.getResources().getIdentifier("fb_Btn", "id", gm.getPackageName())).performClick();
        shadowOf(gm).receiveResult(shadowOf(gm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "5678").putExtra(LoginManager.EXTRA_NAME, "Bo"));
        Host.until(() -> true);
        assertFalse(gm.isFinishing()); // the user may try again
    }

    @Test
    public void noFacebookAppId() {
        Application app = (Application) Host.start(MainActivity.class).get().getApplicationContext();
        // Removing the application's meta-data leaves no app id to read, so the click below must
        // start no login activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        GameMainActivity gm = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        gm.findViewById(gm.getResources().getIdentifier("fb_Btn", "id", gm.getPackageName())).performClick();
        assertNull(shadowOf(gm).getNextStartedActivityForResult());
    }

    @Test
    public void shareSendRequest() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The callbacks are null; the test checks only what each helper logs under the Facebook
        // tag.
        LansavelUtil.showFacebookShareWithCallBack(a, "Fleet", "http://game.example/p", "http://game.example/i.png", "Join",
                null, null);
        LansavelUtil.showFacebookSendWithCallBack(a, "http://game.example/app", "http://game.example/v.png", null, null);
        LansavelUtil.showFacebookRequestWithCallBack(a, "Help me", null, null);
        List<String> logs = ShadowLog.getLogsForTag("Facebook").stream().map(l -> l.msg).collect(Collectors.toList());
        // The three lines must be the only ones under that tag and must come in call order, each
        // naming the dialog and echoing its arguments.
        assertEquals(List.of(
                "ShareDialog.show title=Fleet url=http://game.example/p image=http://game.example/i.png description=Join",
                "AppInviteDialog.show applink=http://game.example/app preview=http://game.example/v.png",
                "GameRequestDialog.show message=Help me"), logs);
    }
}
