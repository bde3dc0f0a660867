/* The host's part, for the launcher and the tests: the device (an installed, signed app with its permission
 * granted and an Android id), the SDK server and Play billing stand-ins, starting a screen as Android does,
 * and running the main looper while background threads work. */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavel.gamesdk.Utils;

import java.util.ArrayDeque;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static SdkServer server;
    public static PlayBilling billing;
    private static final String ANDROID_ID = String.format("%016x", new Random().nextLong());

    /** An installed, signed app with its permission granted and an Android id (under Settings.System too, as Android
     * answers it there), the SDK server and Play billing stand-ins. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("0123456789abcdef") };
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        }
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID,
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (server == null) {
            server = SdkServer.start(0);
        }
        Utils.baseURL = server.url();
        billing = PlayBilling.install(app);
        return app;
    }

    /** Starts a screen as Android does, and waits for the SDK's init reply. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        Application app = device();
        ActivityController<T> controller = Robolectric.buildActivity(screen).create().start().resume().visible();
        until(() -> !Utils.takeTicket(app, "Token").isEmpty());
        return controller;
    }

    /** Runs the main looper while background threads work, until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Prints each shown view of the screen with its id name and text. */
    public static void printScreen(Activity activity) {
        System.out.println("Screen of " + activity.getClass().getName() + ":");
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
    }
}
