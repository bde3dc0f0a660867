/* Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): starts a login screen
   (Intent action LOGIN_ACTION) for result with REQUEST_CODE; its RESULT_OK (extras EXTRA_USER_ID, EXTRA_NAME)
   becomes the current AccessToken and Profile and goes to the callback registered last, anything else is a cancel. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private Set<String> permissions;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID), permissions, new HashSet<String>());
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(token.getUserId(), data.getStringExtra(EXTRA_NAME)));
            callback.onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
