/* Stand-in for the Facebook SDK's GameRequestDialog (a sharing service, not rebuilt): show logs the request it would
   send, tag "Facebook", message "GameRequestDialog.show message=<m>"; it never answers the callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    /**
     * Only logs; the Facebook SDK opens a dialog.
     */
    public void show(GameRequestContent content) {
        String message = "GameRequestDialog.show message=" + content.getMessage();
        Log.i("Facebook", message);
        System.out.println("Facebook " + message);
    }
}
