/*
 * Builds the expanded menu as a panel window and turns it back into the logo when it is dismissed.
 * The head button and any touch outside the menu go through closeMenuWindow, which reopens the
 * logo where the menu was and snaps it to an edge. The back text only removes the menu, leaving
 * the service's timer to bring the logo back. A touch inside resets the service's idle count, so
 * the menu stays open while it is used.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatWindowMenuView extends LinearLayout {

    public WindowManager.LayoutParams menuWindowParams;

    private Context context;

    private RelativeLayout ibUserCenter, ibHide;

    public FloatWindowMenuView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        int iLayoutID = this.getResources().getIdentifier("lansavel_float_window_menu", "layout",
                context.getApplicationContext().getPackageName());

        View view = inflater.inflate(iLayoutID
                , this);

        int iImageID = this.getResources().getIdentifier("ibHead", "id",
                context.getApplicationContext().getPackageName());

        // getIdentifier returns 0 when no id has that name, so each looked-up view is null-checked
        // before use.
        ImageButton ibHead = view.findViewById(iImageID);
        if (ibHead != null) {

            ibHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenuWindow();
                }
            });
        }

        int iIDUserCenterR = this.getResources().getIdentifier("ibUserCenterR", "id",
                context.getApplicationContext().getPackageName());

        ibUserCenter = view.findViewById(iIDUserCenterR);

        int iIDHideR = this.getResources().getIdentifier("ibHideR", "id",
                context.getApplicationContext().getPackageName());

        ibHide = view.findViewById(iIDHideR);

        // FLAG_WATCH_OUTSIDE_TOUCH delivers touches outside the menu as ACTION_OUTSIDE to
        // onTouchEvent, where they close the menu.
        menuWindowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        menuWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

        initView();
    }

    private void closeMenuWindow() {
        FloatWindowManager windowManager = FloatWindowManager.getInstance(context);
        // Read before removeMenuWindow because that call clears the manager's menu reference,
        // which getMenuWindowLocation depends on.
        Point point = windowManager.getMenuWindowLocation();
        windowManager.removeMenuWindow();
        // The logo returns at the menu's x and y, then snaps to the nearer side edge.
        FloatWindowLogoView logoWindow = windowManager.createLogoWindow(context);
        if (logoWindow != null) {
            logoWindow.updateViewPosition(point.x, point.y);
            logoWindow.stopScreenEdge();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            closeMenuWindow();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //Count for time
            FloatWindowService.resetTimeCount();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Add Click Listener
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        // Both buttons get the same listener, so it must tell them apart by the clicked view; a
        // button missing from the layout is skipped.
        if (ibUserCenter != null) {
            ibUserCenter.setOnClickListener(onClickListener);
        }
        if (ibHide != null) {
            ibHide.setOnClickListener(onClickListener);
        }
    }

    private void initView() {
        int iTextResID = this.getResources().getIdentifier("tv_back", "id",
                context.getApplicationContext().getPackageName());

        TextView tv_back = findViewById(iTextResID);
        if (tv_back != null) {
            tv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only removes the menu; the service's next timer tick sees no window showing
                    // and recreates the logo.
                    FloatWindowManager.getInstance(context).removeMenuWindow();
                }
            });
        }
    }
}
