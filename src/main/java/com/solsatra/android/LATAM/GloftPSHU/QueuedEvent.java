package com.solsatra.android.LATAM.GloftPSHU;

import org.json.JSONObject;

/**
 * One tracking event on its way into the store: type 0 is a normal (stream) event, 1 a priority
 * event and 2 a batch event; id is the event's number and payload its JSON (built from the id
 * alone when null).
 */
public final class QueuedEvent {
    public int type;
    public int id;
    public JSONObject payload;

    public QueuedEvent() {
    }

    public QueuedEvent(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public String toString() {
        return "" + this.payload;
    }
}
