/* Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt): hands the login screen's
   result (request code LoginManager.REQUEST_CODE) to LoginManager. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) ->
                    LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
