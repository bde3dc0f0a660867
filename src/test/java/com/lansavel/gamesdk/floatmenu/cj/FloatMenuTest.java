/*
 * Robolectric tests of the floating logo and menu windows that the SDK's float service adds
 * through the window manager. showLogo resets the static manager and timer, inits the SDK with the
 * float flag, runs the service that init started, and polls the window manager's views until the
 * logo appears. find scans those views by class. Touch helpers send synthetic motion events to tap
 * and drag, and the tests check window positions, backgrounds and timing. After each test,
 * stopService destroys any service still held.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.demo.MainActivity;
import com.weltador.slg01.pfrance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private Activity act;
    private ServiceController<FloatWindowService> service;
    /**
     * Wall-clock time taken just before the service starts, used to check how long the logo takes
     * to appear.
     */
    private long started;

    /** Inits the SDK with the float button, runs the service it starts, and waits for the logo window. */
    private FloatWindowLogoView showLogo() {
        // Clears the static manager and timer so that windows or counts left by an earlier test
        // cannot show up.
        FloatWindowManager.clearManager();
        FloatWindowService.endTimeCount();
        act = Host.start(MainActivity.class).get();
        LansavelUtil.init(act, "id", "key", true);
        Intent i = shadowOf(act.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), i.getComponent().getClassName());
        started = System.currentTimeMillis();
        // Creates the service and delivers one start command with start id 1.
        service = Robolectric.buildService(FloatWindowService.class, i).create().startCommand(0, 1);
        Host.until(() -> find(FloatWindowLogoView.class) != null);
        return find(FloatWindowLogoView.class);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private <T extends View> T find(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(act.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * Down time and event time are both now; x and y are view coordinates, and no meta state is
     * set.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Presses at 5,5, then moves and lifts at x,300, so the drag ends on row 300.
     */
    private static void drag(View v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, x, 300);
        touch(v, MotionEvent.ACTION_UP, x, 300);
    }

    @Test
    public void logoShowsAboutTwoSecondsAfterStart() {
        FloatWindowLogoView logo = showLogo();
        // The logo must appear no sooner than about 1.9 s after the service starts.
        assertTrue(System.currentTimeMillis() - started >= 1900);
        // 48 dp converted to pixels and rounded; at density 2.0 this is 96 + 0.5 = 96.5, which
        // truncates to 96.
        int px = (int) (48 * act.getResources().getDisplayMetrics().density + 0.5f);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) logo.getLayoutParams();
        assertEquals(px, p.width);
        assertEquals(px, p.height);
    }

    @Test
    public void tapOpensMenuWhoseButtonsLogInAndHide() {
        FloatWindowLogoView logo = showLogo();
        // A tap must open the menu at the logo's position and remove the logo.
        int x = logo.logoWindowParams.x, y = logo.logoWindowParams.y;
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_UP, 10, 10);
        FloatWindowMenuView menu = find(FloatWindowMenuView.class);
        assertNull(find(FloatWindowLogoView.class));
        assertEquals(x, menu.menuWindowParams.x);
        assertEquals(y, menu.menuWindowParams.y);

        // The user center button starts the game main screen for a result with request code 2131.
        menu.findViewById(R.id.ibUserCenterR).performClick();
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.lansavel.gamesdk.GameMainActivity", login.intent.getComponent().getClassName());
        assertEquals(2131, login.requestCode);

        // Hide removes both windows and stops the service.
        menu.findViewById(R.id.ibHideR).performClick();
        assertNull(find(FloatWindowMenuView.class));
        assertNull(find(FloatWindowLogoView.class));
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(act.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Once the service is destroyed, the logo must not come back.
        service.destroy();
        service = null;
        Host.until(() -> true);
        assertNull(find(FloatWindowLogoView.class));
    }

    @Test
    public void dragSnapsToNearerEdgeAndIdleMenuCloses() {
        FloatWindowLogoView logo = showLogo();
        View root = logo.findViewById(R.id.lansavel_logo_window_layout);
        int width = act.getResources().getDisplayMetrics().widthPixels;
        // Released 10 px from the right edge, the logo snaps to x equal to the screen width and
        // takes the right-side background.
        drag(logo, width - 10);
        assertEquals(width, logo.logoWindowParams.x);
        int bar = act.getResources().getDimensionPixelSize(act.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(bar > 0);
        assertEquals(300 - bar - 5, logo.logoWindowParams.y); // under the finger: raw y less the status bar and the press point
        assertEquals(R.drawable.float_to_right, shadowOf(root.getBackground()).getCreatedFromResId());
        // Released at x 60, nearer the left edge, the logo snaps to x 0 and takes the left-side
        // background.
        drag(logo, 60);
        assertEquals(0, logo.logoWindowParams.x);
        assertEquals(R.drawable.float_to_left, shadowOf(root.getBackground()).getCreatedFromResId());

        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_UP, 10, 10);
        assertNotNull(find(FloatWindowMenuView.class));
        long opened = System.currentTimeMillis();
        // Left idle, the menu collapses back to the logo after at least about 2.9 s.
        Host.until(() -> find(FloatWindowMenuView.class) == null && find(FloatWindowLogoView.class) != null);
        assertTrue(System.currentTimeMillis() - opened >= 2900);
    }

    @Test
    public void serviceStoppedWithIdleMenuCanShowTheLogoAgain() throws InterruptedException {
        FloatWindowLogoView logo = showLogo();
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_UP, 10, 10);
        Thread.sleep(3500); // the timer queues the idle menu's collapse on the main looper
        service.destroy();
        // A second init starts the service again, and the new instance must still add the logo
        // although the old menu's collapse was queued.
        LansavelUtil.init(act, "id", "key", true);
        service = Robolectric.buildService(FloatWindowService.class,
                shadowOf(act.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Host.until(() -> find(FloatWindowLogoView.class) != null);
    }
}
