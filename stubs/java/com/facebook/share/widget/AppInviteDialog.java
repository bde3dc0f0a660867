/* Stand-in for the Facebook SDK's AppInviteDialog (a sharing service, not rebuilt): show logs the invite it would
   show, tag "Facebook", message "AppInviteDialog.show applink=<a> preview=<p>"; it never answers the callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public void show(AppInviteContent content) {
        String message = "AppInviteDialog.show applink=" + content.getApplinkUrl()
                + " preview=" + content.getPreviewImageUrl();
        Log.i("Facebook", message);
        System.out.println("Facebook " + message);
    }
}
