/*
 * Stand-in for the Facebook Android SDK's com.facebook.Settings: which logging the SDK does, and the language it
 * speaks (getLang, which the game's feed post reports). Not Facebook's code.
 */
package com.facebook;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class Settings {
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

    private Settings() {
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }

    /** The device's language and country, such as en_US. */
    public static String getLang() {
        return Locale.getDefault().toString();
    }
}
