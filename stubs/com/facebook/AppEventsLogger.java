/*
 * Stand-in for the Facebook Android SDK's com.facebook.AppEventsLogger: the app's activation events. With no
 * Facebook to send them to, it logs them (when Settings has APP_EVENTS logging on). Not Facebook's code.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        log("activate " + applicationId + " " + context.getPackageName());
    }

    public static void deactivateApp(Context context, String applicationId) {
        log("deactivate " + applicationId + " " + context.getPackageName());
    }

    private static void log(String event) {
        if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.i("AppEvents", event);
        }
    }
}
