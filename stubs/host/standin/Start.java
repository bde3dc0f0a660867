/* The launcher: does the host's part of starting the game or the SDK demo screen in Robolectric.
 * It starts the SDK server stand-in on a free loopback port, hands out the Play billing stand-in,
 * starts the screen as Android would, waits for the SDK's init reply and prints the shown views.
 * Run: mvn -B test -Dtest=Start#game (or Start#demo). */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavel.gamesdk.Utils;
import com.lansavel.gamesdk.demo.MainActivity;
import com.weltador.slg01.pfrance.MainGame;

import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void game() throws Exception {
        launch(MainGame.class);
    }

    @Test
    public void demo() throws Exception {
        launch(MainActivity.class);
    }

    private static void launch(Class<? extends Activity> screen) throws Exception {
        ShadowLog.stream = System.out;
        SdkServer server = SdkServer.start(0);
        Utils.baseURL = server.url();
        Application app = RuntimeEnvironment.getApplication();
        PlayBilling.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0123456789abcdef") };
        Activity activity = Robolectric.buildActivity(screen).create().start().resume().visible().get();
        for (int i = 0; i < 500 && Utils.takeTicket(app, "Token").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("SDK init reply stored: " + !Utils.takeTicket(app, "Token").isEmpty());
        System.out.println("Screen of " + screen.getName() + ":");
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
            if (view.isShown()) {
                String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
                String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
                System.out.println("  " + view.getClass().getSimpleName() + id + text);
            }
        }
        server.stop();
    }
}
