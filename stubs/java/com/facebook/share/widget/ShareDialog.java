/* Stand-in for the Facebook SDK's ShareDialog (a sharing service, not rebuilt): show logs the post it would show,
   tag "Facebook", message "ShareDialog.show title=<t> url=<u> image=<i> description=<d>"; it never answers
   the callback. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    /**
     * Only logs; the Facebook SDK opens a share dialog.
     */
    public void show(ShareLinkContent content) {
        String message = "ShareDialog.show title=" + content.getContentTitle() + " url=" + content.getContentUrl()
                + " image=" + content.getImageUrl() + " description=" + content.getContentDescription();
        Log.i("Facebook", message);
        System.out.println("Facebook " + message);
    }
}
