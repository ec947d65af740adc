package com.solsatra.android.LATAM.GloftPSHU;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored tracking message: a header (uuid, versions, device ids) and its "events" array.
 */
public final class EventMessage {
    public JSONObject content;

    public EventMessage(String json) throws JSONException {
        this.content = new JSONObject(json);
    }

    public String getUuid() throws JSONException {
        return this.content.getString("uuid");
    }

    public int getEventCount() {
        JSONArray events = this.content.optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    /** The tracking protocol version the message was stored with (CircularSynchronizer.checkVersion). */
    public int getVersion() {
        return this.content.optInt("proto_ver", 0);
    }

    public String toString() {
        return this.content.toString();
    }
}
