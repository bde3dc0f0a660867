/* Stand-in for AppsFlyer's AppsFlyerLib (an ad-tracking service, not rebuilt): logs each call with its arguments,
   tag "AppsFlyer", message "<method> <args>", e.g. "trackEvent af_complete_registration {af_customer_user_id=42}". */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setImeiData(String imei) {
        log("setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        log("setAndroidIdData " + androidId);
    }

    public void startTracking(Application application, String devKey) {
        log("startTracking " + devKey);
    }

    public void trackAppLaunch(Context context, String devKey) {
        log("trackAppLaunch " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        log("trackEvent " + eventName + " " + eventValues);
    }

    private static void log(String message) {
        Log.i("AppsFlyer", message);
        System.out.println("AppsFlyer " + message);
    }
}
