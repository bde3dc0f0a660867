/*
 * Shows a draggable logo in a panel window; tapping it asks the shared FloatWindowManager to open
 * the menu window at the logo's spot and then remove the logo. The manager adds this view with
 * logoWindowParams, and onTouchEvent edits x and y of those same params and pushes them with
 * updateViewLayout. A touch that ends within 50 px of its start counts as a tap. Any other release
 * snaps the logo to the nearer side edge with a half-transparent edge drawable. Drawables are
 * looked up by name at run time.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class FloatWindowLogoView extends LinearLayout {
    private String TAG = "FloatWindowLogoView";
    /**
     * FloatButton accepts drags and taps; in ExpandWindow, down and move events are ignored and a
     * tap does nothing, though a far release still snaps to an edge.
     */
    private enum WindowMode {
        FloatButton, ExpandWindow
    }

    private WindowMode windowMode = WindowMode.FloatButton;

    public interface OnClickListener {
        void click();
    }

    //widget parent view
    private View floatWindowView;
    //WindowManagger system service
    private WindowManager windowManager;
    //Status bar height
    private static int statusBarHeight;
    //window mLayout param
    public WindowManager.LayoutParams logoWindowParams;
    //the size of widget view
    public int viewWidth, viewHeight;

    private Context _context;

    private int screenWidth;

    public FloatWindowLogoView(Context context, int layoutId, int rootId) {
        super(context);
        _context = context;


        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(layoutId, this);

        floatWindowView = findViewById(rootId);
        if (floatWindowView != null) {
            // Copied from the root view's layout params as declared in the layout, they become the
            // window size below; both stay 0 if rootId is not found.
            viewWidth = floatWindowView.getLayoutParams().width;
            viewHeight = floatWindowView.getLayoutParams().height;
        }

        // Static, so every instance shares the value from the latest construction; it is 0 when
        // the reflective lookup fails.
        statusBarHeight = getStatusBarHeight();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        logoWindowParams = new WindowManager.LayoutParams();
        logoWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        logoWindowParams.format = PixelFormat.RGBA_8888;

        // Not touch-modal lets touches outside the logo reach the windows behind it, and not
        // focusable leaves key input with the underlying window.
        logoWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        logoWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

        logoWindowParams.width = viewWidth;
        logoWindowParams.height = viewHeight;
        logoWindowParams.x = 0;

        logoWindowParams.y = ScreenUtils.getScreenHeight(context) / 2;
    }

    private void showFloatLogo() {
        if (floatWindowView != null) {
            int iLogoIcon = this
                    .getResources()
                    .getIdentifier("float_logo", "drawable",
                            _context.getApplicationContext().getPackageName());

            floatWindowView.setBackgroundResource(iLogoIcon);
        }
    }

    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw screen point keeps
     * the same spot of the logo under the finger while dragging.
     */
    private float xInView;
    private float yInView;

    /**
     * Touch - coordinate relative to screen
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (windowMode != WindowMode.ExpandWindow) {
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    // Raw y is reduced by the status bar height so positions are measured from
                    // below the bar.
                    yDownInScreen = event.getRawY() - statusBarHeight;
                    showFloatLogo();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (windowMode != WindowMode.ExpandWindow) {
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - statusBarHeight;
                    // The window moves only when the new x or y exceeds 100; e.g. raw x 400 with
                    // xInView 30 gives x 370 and moves, while a new x of 80 with y 60 leaves it in
                    // place.
                    if ((xInScreen - xInView > 100) || (yInScreen - yInView > 100)) {
                        updateViewPosition((int) (xInScreen - xInView),
                                (int) (yInScreen - yInView));
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Both axes must end within 50 px of the down point to count as a tap; e.g. down
                // at x 200, up at 240 passes, up at 260 does not.
                if (checkFaultTolerantRange(xDownInScreen, event.getRawX(), 50) && checkFaultTolerantRange(yDownInScreen, event.getRawY() - getStatusBarHeight(), 50)) {
                    if (windowMode == FloatWindowLogoView.WindowMode.FloatButton) {
                        FloatWindowManager manager = FloatWindowManager.getInstance(_context);
                        if (manager != null) {
                            // The menu is created before the logo is removed because
                            // createMenuWindow reads the logo's x and y to place the menu.
                            manager.createMenuWindow(_context);
                            manager.removeLogoWindow();
                        }

                        // Starts the service's idle count, after which the service's timer closes
                        // an untouched menu and recreates the logo.
                        FloatWindowService.beginTimeCount();
                        windowMode = FloatWindowLogoView.WindowMode.ExpandWindow;
                    }
                } else {
                    stopScreenEdge();
                }
            }
            break;
            default:
                break;
        }
        return true;
    }

    private boolean checkFaultTolerantRange(float x1, float x2, float tolerantRange) {
        return Math.abs(x1 - x2) < tolerantRange;
    }

    /**
     * update logo view position
     *
     * @param x : X-axis coordinate
     * @param y : Y-axis coordinate
     */
    public void updateViewPosition(int x, int y) {
        logoWindowParams.x = x;
        logoWindowParams.y = y;

        windowManager.updateViewLayout(this, logoWindowParams);
    }

    /**
     * auto adsorption window logo
     */
    public void stopScreenEdge() {
        // screen center
        if (logoWindowParams.x < screenWidth / 2) {
            //adsorb to left
            adsorbToWindowLeft();
        } else {
            //adsorb to right
            adsorbToWindowRight();
        }

        // Caught because the view may not be attached to the window manager; then only the stack
        // trace is printed.
        try {
            windowManager.updateViewLayout(this, logoWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adsorbToWindowRight() {
        // Reached when x is at least half the screen width; e.g. on a 1080 px screen, x 600
        // becomes 1080.
        logoWindowParams.x = screenWidth;

        int iLogoIcon = this
                .getResources()
                .getIdentifier("float_to_right", "drawable",
                        _context.getApplicationContext().getPackageName());

        floatWindowView.setBackgroundResource(iLogoIcon);

        Drawable background = floatWindowView.getBackground();

        if (background != null) {
            background.setAlpha(128);
        }
    }

    private void adsorbToWindowLeft() {
        logoWindowParams.x = 0;

        int iLogoIcon = this
                .getResources()
                .getIdentifier("float_to_left", "drawable",
                        _context.getApplicationContext().getPackageName());

        floatWindowView.setBackgroundResource(iLogoIcon);

        Drawable background = floatWindowView.getBackground();

        if (background != null) {
            background.setAlpha(128);
        }
    }

    /**
     * get status bar height
     *
     * @return status bar height
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // resolves it to pixels with this view's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(o);
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
