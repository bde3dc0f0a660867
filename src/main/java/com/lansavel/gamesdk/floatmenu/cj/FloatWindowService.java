/*
 * Runs a timer that drives the floating windows. While the static count is enabled, each tick
 * increments it, and at the limit the menu is swapped back to an edge-snapped logo at the menu's
 * position. Every tick also checks whether any window is showing and, if not, recreates the logo.
 * Window work is posted to a handler rather than done on the timer thread.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    private Context context;
    private Timer timer;
    private Handler handler = new Handler();
    private String TAG = "FloatWindowService";
    private final int ScheduleTime = 100;//refresh intervals
    /**
     * With 100 ms ticks, 30 ticks close the menu about 3000 ms after counting starts or after the
     * last reset.
     */
    private final int ScheduleCount = 30;//overtime time = ScheduleCount * ScheduleTime milliseconds.

    private static int count = 0;
    private static boolean allowCount = false;

    public static void beginTimeCount() {
        allowCount = true;
    }

    public static void endTimeCount() {
        allowCount = false;
        resetTimeCount();
    }

    public static void resetTimeCount() {
        count = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "float window service start");
        context = getApplicationContext();
        // Guarded so repeated start commands do not add timers; the first tick comes 2000 ms after
        // the first start.
        if (timer == null) {
            timer = new Timer();
            //runnable schedule
            timer.scheduleAtFixedRate(new RefreshTask(), 2000, ScheduleTime);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "float window service onDestroy");
        super.onDestroy();
        // Throws if onDestroy runs before onStartCommand has created the timer. Cancelled first,
        // so no later tick builds a new manager after it is cleared below.
        timer.cancel();
        timer = null;

        FloatWindowManager.getInstance(context).removeAll();
        FloatWindowManager.clearManager();
        // With context null, runnables already posted to the handler skip their work.
        context = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            if (allowCount) {
                // count is not reset here; it keeps rising until removeMenuWindow calls
                // endTimeCount, and the posted task rechecks that the menu is still showing.
                count++;
                if (count >= ScheduleCount) {
                    // Posted to the handler, which belongs to the thread that created the service,
                    // because TimerTask runs on the timer's own thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowManager windowManager = context == null ? null : FloatWindowManager.getInstance(context);
                            if (windowManager != null && windowManager.isMenuWindowShowing()) {
                                Point point = windowManager.getMenuWindowLocation();
                                windowManager.removeMenuWindow();
                                FloatWindowLogoView logoView = windowManager.createLogoWindow(context, point);
                                if (logoView != null)
                                    logoView.stopScreenEdge();
                            }
                        }
                    });
                }
            }
            // Runs on every tick whatever allowCount is, so the logo returns within about one 100
            // ms tick after both windows are gone.
            if (!FloatWindowManager.getInstance(context).isWindowShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            FloatWindowLogoView logoView = FloatWindowManager.getInstance(context).createLogoWindow(context);
                            if (logoView != null)
                                logoView.stopScreenEdge();
                        }
                    }
                });
            }
        }
    }
}
