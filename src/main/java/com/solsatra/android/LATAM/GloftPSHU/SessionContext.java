package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking session: the ids that go into each message's header, the event definitions
 * (res/raw/tracking_events.json: per event number its batch_size and named params), the queue that
 * stores new events through CircularSynchronizer, and the EventSender that sends them.
 */
public final class SessionContext {
    /** Where ConfigSender loads the server config from; "0" while tracking has no server. */
    static String serverConfigUrl = "0";
    private static final String PROTOCOL_VERSION = "1";
    private static final String STATE_FILE = "GLOT_State";
    private static String gameVersion = "";

    boolean initialized;
    boolean sendingEnabled;
    boolean sendingStopped;
    boolean trackingDisabled;
    boolean flushBatches;
    long dataLoadedTime;
    JSONObject eventDefinitions;
    final EventQueue eventQueue = new EventQueue();

    private final Context context;
    private final String clientId;
    private final String gdid;
    private final String token = UUID.randomUUID().toString();
    private long lastUpdate;

    /**
     * Loads the definitions and the saved state, and drops stored messages of another protocol
     * version.
     */
    public SessionContext(Context context, String clientId, String gdid) {
        this.context = context;
        this.clientId = clientId;
        this.gdid = gdid;
        try {
            gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            InputStream in = context.getResources().openRawResource(R.raw.tracking_events);
            this.eventDefinitions = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (Exception e) {
            Logger.logException(e);
            this.eventDefinitions = new JSONObject();
        }
        byte[] state = Logger.readFile(STATE_FILE);
        if (state != null) {
            try {
                JSONObject saved = new JSONObject(Logger.bytesToString(state, 0));
                this.sendingStopped = saved.optBoolean("stopped");
                this.trackingDisabled = saved.optBoolean("disabled");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        CircularSynchronizer.getInstance().checkVersion(Integer.parseInt(PROTOCOL_VERSION));
        this.sendingEnabled = !this.trackingDisabled;
        this.dataLoadedTime = System.currentTimeMillis();
        this.initialized = true;
    }

    /** Starts sending; configUrl is the server config's address ("0" for none). */
    public void start(String configUrl) {
        serverConfigUrl = configUrl;
        new EventSender(this).start();
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Seconds of the local clock (UTC plus the time zone's offset), as text. */
    public static String getLocalTimestamp() {
        long now = System.currentTimeMillis();
        return "" + (now + TimeZone.getDefault().getOffset(now)) / 1000L;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static boolean isFedAccessTokenEnabled() {
        return false;
    }

    /** Marks a stored event as one of the current game version. */
    public static void upgradeEvent(JSONObject event) throws org.json.JSONException {
        event.getJSONObject("data").put("ver", gameVersion);
    }

    public String getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    public String getImei() {
        try {
            return ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getFedAccessToken() {
        return null;
    }

    public String getGdid() {
        return this.gdid;
    }

    public String getToken() {
        return this.token;
    }

    boolean canSend() {
        return !this.sendingStopped && !this.trackingDisabled;
    }

    void saveState() {
        try {
            Logger.writeFile(STATE_FILE, new JSONObject().put("stopped", this.sendingStopped).put("disabled", this.trackingDisabled).toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    void reportError(int code, String message, String uuid) {
        Logger.logError(code + " " + message + " (package " + uuid + ")");
    }

    /**
     * Queues one event of the game. Each value is text: "INT:<n>", "FLOAT:<n>", "NULL" or plain
     * text; it is stored under the name of the definition's param at the same place. An event
     * whose definition has a batch_size above 1 goes to the batch store, others to the stream.
     */
    public void addEvent(int id, String[] values) {
        JSONObject definition = this.eventDefinitions.optJSONObject("" + id);
        if (this.trackingDisabled || definition == null) {
            Logger.logError("Event " + id + " not tracked");
            return;
        }
        QueuedEvent event = new QueuedEvent(definition.optInt("batch_size", 1) > 1 ? 2 : 0, id);
        try {
            event.payload = this.buildEvent(id, values);
            if (event.type == 0) {
                event.payload.put("token", this.token);
                event.payload.put("ts", getTimestamp());
                event.payload.put("ts_local", Long.parseLong(getLocalTimestamp()));
            }
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }
        this.eventQueue.enqueue(event, event.type == 2);
    }

    private JSONObject buildEvent(int id, String[] values) throws org.json.JSONException {
        JSONObject data = new JSONObject();
        data.put("ver", gameVersion);
        data.put("count", 1);
        JSONObject definition = this.eventDefinitions.optJSONObject("" + id);
        JSONArray params = definition == null ? new JSONArray() : definition.getJSONArray("params");
        for (int i = 0; i < params.length(); i++) {
            String value = values != null && i < values.length ? values[i] : null;
            Object typed;
            if (value == null || value.equals("NULL")) {
                typed = JSONObject.NULL;
            } else if (value.startsWith("INT:")) {
                typed = Integer.parseInt(value.substring(4));
            } else if (value.startsWith("FLOAT:")) {
                typed = Double.parseDouble(value.substring(6));
            } else {
                typed = value;
            }
            data.put(params.getJSONObject(i).getString("p"), typed);
        }
        return new JSONObject().put("type", id).put("data", data).put("uuid", UUID.randomUUID().toString());
    }

    private EventMessage newMessage() throws org.json.JSONException {
        JSONObject header = new JSONObject();
        header.put("events", new JSONArray());
        header.put("glot_rev", "315");
        header.put("ver", gameVersion);
        header.put("platform", "android");
        header.put("uuid", UUID.randomUUID().toString());
        header.put("proto_ver", PROTOCOL_VERSION);
        header.put("imei", this.getImei());
        header.put("aid", this.getAndroidId());
        header.put("client_id", this.clientId);
        header.put("sn", getSerialNumber());
        return new EventMessage(header.toString());
    }

    /**
     * Hands each store whose message is not being sent to EventSender (CircularSynchronizer.pop),
     * at most once a second. Batch events that EventSender does not promote come back to the batch
     * store and are merged again with later ones on the next hand-over.
     */
    public void update() {
        long now = System.currentTimeMillis();
        if (now - this.lastUpdate < 1000L && !this.flushBatches) {
            return;
        }
        this.lastUpdate = now;
        CircularSynchronizer store = CircularSynchronizer.getInstance();
        synchronized (this.eventQueue) {
            for (int slot = 0; slot < 3; slot++) {
                if (!store.existsAsync(slot)) {
                    store.pop(slot);
                }
            }
        }
    }

    /** The game goes to the background: batches are flushed and everything stored is handed over. */
    public void pause() {
        this.flushBatches = true;
        this.update();
        this.saveState();
    }

    public void resume() {
        this.flushBatches = false;
    }

    /** Adds events to the stored message of their store, which CircularSynchronizer keeps on file. */
    final class EventQueue {
        synchronized void enqueue(QueuedEvent event, boolean appendToBatch) {
            int slot = appendToBatch ? 2 : event.type;
            try {
                if (event.payload == null) {
                    event.payload = buildEvent(event.id, null);
                }
                EventMessage message = CircularSynchronizer.getInstance().load(slot);
                if (message == null) {
                    message = newMessage();
                }
                message.content.getJSONArray("events").put(event.payload);
                CircularSynchronizer.serialize(message, slot);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
