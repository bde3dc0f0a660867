/* Stand-in for AppsFlyer's AFInAppEventType (an ad-tracking service, not rebuilt). */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
