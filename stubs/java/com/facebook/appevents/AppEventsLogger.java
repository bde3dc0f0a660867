/* Stand-in for the Facebook SDK's AppEventsLogger (an app-analytics service, not rebuilt): logs what it would send,
   tag "Facebook", messages "activateApp <package>", "deactivateApp <package>", "logEvent <name>". */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        log("activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        log("deactivateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log("logEvent " + eventName);
    }

    private static void log(String message) {
        Log.i("Facebook", message);
        System.out.println("Facebook " + message);
    }
}
