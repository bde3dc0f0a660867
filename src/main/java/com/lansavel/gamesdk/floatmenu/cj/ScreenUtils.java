/*
 * Static helpers returning the default display's width or height in pixels.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {

        Point screenSize = new Point(0, 0);
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);

        return screenSize.x;
    }

    /**
     * FloatWindowLogoView uses half of this as the logo's starting y.
     */
    public static int getScreenHeight(Context context) {
        Point screenSize = new Point(0, 0);
        ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);

        return screenSize.y;
    }
}
