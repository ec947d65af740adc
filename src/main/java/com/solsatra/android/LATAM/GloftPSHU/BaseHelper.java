package com.solsatra.android.LATAM.GloftPSHU;

/**
 * Limits shared by the tracking helpers: EventSender sends at most maxEventsPerMessage events in
 * one message and retries a failed send maxRetries times before the status code decides.
 */
public class BaseHelper {
    protected int maxEventsPerMessage = 50;
    protected int maxRetries = 3;
}
