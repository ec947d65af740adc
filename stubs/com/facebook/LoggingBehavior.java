/* Stand-in for the Facebook Android SDK's com.facebook.LoggingBehavior: what the SDK logs. Not Facebook's code. */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
