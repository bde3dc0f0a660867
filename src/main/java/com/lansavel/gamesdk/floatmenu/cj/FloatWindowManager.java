package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating window management class
 */
public class FloatWindowManager {

    private String TAG = "FloatWindowManager";

    private WindowManager mWindowManager;
    private FloatWindowLogoView logoWindow;

    private FloatWindowMenuView menuWindow;

    private static FloatWindowManager floatWindowManager;

    private Context context;

    private View.OnClickListener _onClickListener;


    private FloatWindowManager(Context context) {
        this.context = context;
    }

    public Context getCurrentContext() {
        return this.context;
    }

    /**
     * Lazy singleton; the first caller's Context is kept for the whole lifetime, and the method is
     * not synchronized.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (floatWindowManager == null) {
            floatWindowManager = new FloatWindowManager(context);
        }
        return floatWindowManager;
    }

    /**
     * Lets the next getInstance build a new manager with a new Context.
     */
    public static void clearManager() {
        floatWindowManager = null;
    }

    /**
     * Form a logo view interface mLayout
     *
     * @param context current Context
     * @return the logo view
     */
    public FloatWindowLogoView createLogoWindow(final Context context) {
        WindowManager windowManager = getWindowManager();
        // Returns the existing logo if one exists, so at most one logo window is added.
        if (logoWindow == null) {
            int iLayoutID = context.getResources().getIdentifier("lansavel_float_window_logo", "layout",
                    context.getApplicationContext().getPackageName());

            int iViewID = context.getResources().getIdentifier("lansavel_logo_window_layout", "id",
                    context.getApplicationContext().getPackageName());

            logoWindow = new FloatWindowLogoView(context, iLayoutID, iViewID);
            if (logoWindow != null) {
                try {
                    windowManager.addView(logoWindow, logoWindow.logoWindowParams);

                    // Set after addView; if addView throws, logoWindow is cleared so a later call
                    // creates the logo again.
                    logoWindow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createMenuWindow(context);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    logoWindow = null;
                }
            }
        }

        return logoWindow;
    }

    /**
     * Creates or reuses the logo, then moves it to point; point must be non-null.
     */
    public FloatWindowLogoView createLogoWindow(Context context, Point point) {
        logoWindow = createLogoWindow(context);
        WindowManager windowManager = getWindowManager();
        if (logoWindow != null && windowManager != null) {
            logoWindow.logoWindowParams.x = point.x;
            logoWindow.logoWindowParams.y = point.y;
            windowManager.updateViewLayout(logoWindow, logoWindow.logoWindowParams);
        }
        return logoWindow;
    }

    /**
     * remove LogoWindow
     */
    public void removeLogoWindow() {
        if (logoWindow != null) {
            WindowManager windowManager = getWindowManager();
            // Clearing the field after removal keeps isWindowShowing accurate.
            windowManager.removeView(logoWindow);
            logoWindow = null;
        }
    }

    /**
     * set this buttons click listener
     *
     * @param onClickListener click listener
     */
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        // Saved so a menu created later still gets the listener.
        this._onClickListener = onClickListener;
        if (menuWindow != null) {
            menuWindow.setOnButtonClickListener(_onClickListener);
        }
    }

    /**
     * Form a MenuWindow in LayoutInflater
     *
     * @param context current Context
     * @return the menu view
     */
    public FloatWindowMenuView createMenuWindow(Context context) {

        WindowManager windowManager = getWindowManager();

        // The menu opens at the logo's position, so logoWindow must be non-null the first time a
        // menu is created.
        if (menuWindow == null) {
            menuWindow = new FloatWindowMenuView(context);

            menuWindow.menuWindowParams.x = logoWindow.logoWindowParams.x;
            menuWindow.menuWindowParams.y = logoWindow.logoWindowParams.y;

            windowManager.addView(menuWindow, menuWindow.menuWindowParams);

            // Starts the service's idle countdown that later collapses the menu back to the logo.
            FloatWindowService.beginTimeCount();

        }
        if ((menuWindow != null) && (_onClickListener != null)) {
            menuWindow.setOnButtonClickListener(_onClickListener);
        }
        return menuWindow;
    }

    /**
     * get the menuWindow location to show logo windowss
     *
     * @return the menuWindow location to show logo
     */
    public Point getMenuWindowLocation() {
        // Throws if no menu is showing; callers check isMenuWindowShowing first or call it from
        // the menu itself.
        return new Point(menuWindow.menuWindowParams.x, menuWindow.menuWindowParams.y);
    }

    /**
     * close menuWindow
     */
    public void removeMenuWindow() {
        if (menuWindow != null) {
            WindowManager windowManager = getWindowManager();
            windowManager.removeView(menuWindow);
            menuWindow = null;

            // Stops the idle countdown and resets it to 0.
            FloatWindowService.endTimeCount();
        }
    }

    /**
     * close all Window
     */
    public void removeAll() {
        // Stopping the service triggers its onDestroy, which calls back into removeAll.
        context.stopService(new Intent(context, FloatWindowService.class));

        //destroy  widgetView and menuView
        removeMenuWindow();
        removeLogoWindow();
    }

    /**
     * whether open the Window
     *
     * @return logoWindows whether open the Window else false
     */
    public boolean isWindowShowing() {
        // The service recreates the logo whenever this is false.
        return logoWindow != null || menuWindow != null;
    }

    /**
     * whether open the menuWindow
     *
     * @return menuWindow whether open the Window else false
     */
    public boolean isMenuWindowShowing() {
        return menuWindow != null;
    }

    /**
     * get this WindowManager
     *
     * @return WindowManager service
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
