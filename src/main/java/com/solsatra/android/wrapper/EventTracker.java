/*
 * Writes each tracked event to the info log as its number, a space and its value.
 */
package com.solsatra.android.wrapper;

import android.util.Log;

/** The wrapper's event log. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(int event, String value) {
        Log.i("EventTracker", event + " " + value);
    }
}
