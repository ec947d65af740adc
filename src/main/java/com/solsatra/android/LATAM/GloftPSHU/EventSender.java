/*
 * Runs a background worker that sends stored event messages to a server and reacts to the server's
 * reply. The run loop is a small state machine: state 0 waits for an initialized session and a
 * config URL and then builds a ConfigSender, state 1 chooses a message to send, and state 2 polls
 * that sender until onSendResult moves the state on. prepareAndSend stamps and trims a message and
 * records its slot and a resume index. onSendResult later uses those fields to drop sent events
 * through trimSentEvents, or to write refused events to a file through saveRefusedMessage. Events
 * in store slot 2 are never sent directly; they are merged and handed back to the session's event
 * queue.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.os.SystemClock;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own thread through start, and also receives the send outcome through onSendResult.
 * Both paths touch the same fields (messageSlot, resumeIndex, state, currentMessage) with no
 * locking here.
 */
public final class EventSender extends BaseHelper implements Runnable {
    /**
     * Session holding identifiers, flags such as sendingEnabled and sendingStopped, event
     * definitions and the event queue that batch events are pushed back into.
     */
    private SessionContext session;
    /**
     * Created in state 0 of run. It stays null until then, so prepareAndSend must not be reached
     * before state 0 has finished.
     */
    private ConfigSender configSender;
    /**
     * Shared store addressed by slot: 1 and 0 hold messages to send, in that order of priority,
     * and 2 holds batch events.
     */
    private CircularSynchronizer messageStore;
    private Thread worker = null;
    /**
     * Volatile because start writes it from the caller's thread while run reads it on the worker
     * thread.
     */
    private volatile boolean stopped;
    /**
     * False until the first pass over slot 2 has finished. On that first pass, leftover batch
     * events are promoted instead of being appended back.
     */
    protected boolean batchFlushed = false;

    /**
     * Message loaded from the store for the current send; cleared once a result is final.
     */
    private EventMessage currentMessage;
    /**
     * Consecutive failed sends. It is reset on success, and also once it reaches maxRetries.
     */
    private int failCount = 0;
    /**
     * Store slot of the message in flight, or -1 when none. trimSentEvents and saveRefusedMessage
     * do nothing while it is -1.
     */
    private int messageSlot = -1;
    /**
     * UUID of the package being sent, quoted in logs and error reports. It is blanked after a
     * successful send.
     */
    private String packageUuid = "N/A";
    /**
     * Index from findVersionIndex where a run of events with the same version ends, or -1. It
     * tells trimSentEvents which events were actually sent.
     */
    private int resumeIndex = -1;

    /**
     * Seconds to hold off sending, set by setDelay. 0 means no delay.
     */
    private int delaySeconds = 0;
    private long delayStartTime;

    /**
     * 0 = needs a ConfigSender, 1 = ready to pick a message, 2 = waiting for a send to finish.
     */
    private int state = 0;

    /**
     * The worker is not started here; start must be called to begin the run loop.
     */
    EventSender(SessionContext session) {
        this.session = session;
        this.messageStore = CircularSynchronizer.getInstance();
        this.stopped = false;
        this.state = 0;
    }

    /**
     * Writes the refused message to a file named with the status code and the current epoch
     * seconds. It is cut to at most maxEventsPerMessage events, matching what prepareAndSend would
     * have sent. This changes the stored message object in memory but does not serialize it back
     * to the slot.
     */
    private void saveRefusedMessage(int statusCode) {
        if (this.messageSlot != -1) {
            EventMessage msg = this.messageStore.peekAsync(this.messageSlot);
            if (msg != null)
                try {
                    JSONArray events = msg.content.getJSONArray("events");
                    // Example: with 120 stored events and a limit of 50, only events 0 to 49 are
                    // written.
                    if (events.length() > this.maxEventsPerMessage) {
                        JSONArray eventsTruncated = new JSONArray();
                        for (int i = 0; i < this.maxEventsPerMessage; ++i)
                            eventsTruncated.put(events.get(i));
                        msg.content.remove("events");
                        msg.content.put("events", eventsTruncated);
                    }
                    // Must run before trimSentEvents in onSendResult, because that call resets
                    // messageSlot to -1 and after that this method would do nothing.
                    Logger.writeFile("Refused_" + statusCode + "_" + EventSender.timestampSeconds() + ".bin", msg.toString());
                } catch (Exception e) {
                    Logger.logException(e);
                }
        }
    }

    /**
     * Returns 0 when the text is not an integer, so callers treat 0 as "not numeric".
     */
    private static int parseStatusCode(String responseCode) {
        int statusCode = 0;
        try {
            statusCode = Integer.parseInt(responseCode);
        } catch (Exception e) {
            Logger.logError("" + e.getMessage());
        }

        return statusCode;
    }

    // Index of the first event whose version differs from the given one, or -1 if all match.
    private static int findVersionIndex(JSONArray events, String protocol) {
        // Starts at 1 because event 0 supplies the reference version. For versions
        // ["1.0","1.0","2.0"] and protocol "1.0", index 1 matches and index 2 differs, so 2 is
        // returned. A malformed event also ends the run at its index.
        int i = 1;

        while (i < events.length()) {
            try {
                if (events.getJSONObject(i).getJSONObject("data").getString("ver").compareTo(protocol) != 0) {
                    return i;
                }
            } catch (JSONException ex) {
                Logger.logInfo("[Network]: (!) CheckGameVersion: Exception catched");
                return i;
            }

            ++i;
        }

        i = -1;
        return i;
    }

    private static String timestampSeconds() {
        // Converts milliseconds to whole seconds by integer division, for example 1700000123456
        // becomes "1700000123".
        long timestampMs = System.currentTimeMillis();
        long timestampSeconds = timestampMs / 1000L;
        return "" + timestampSeconds;
    }

    /**
     * Called after a send result to remove the events that went out from the stored message in
     * messageSlot. It then writes the remainder back to the slot, or clears the slot if nothing is
     * left. In every path it finally resets messageSlot and resumeIndex to -1.
     */
    private void trimSentEvents() {
        if (this.messageSlot != -1) {
            EventMessage msg = this.messageStore.peekAsync(this.messageSlot);
            if (msg != null) {
                try {
                    JSONArray events = msg.content.getJSONArray("events");
                    int eventCount = events.length();
                    // This branch covers a send that was cut at a version boundary. Events from
                    // resumeIndex onward were not sent and are kept.
                    if (this.resumeIndex > 0 && this.resumeIndex <= this.maxEventsPerMessage) {
                        JSONArray eventsTruncated = new JSONArray();

                        // Example: resumeIndex 2 with 5 events keeps events 2, 3 and 4.
                        for (int i = this.resumeIndex; i < eventCount; ++i)
                            eventsTruncated.put(events.get(i));

                        msg.content.remove("events");
                        msg.content.put("events", eventsTruncated);

                        // Each kept event gets a uuid if it lacks one. Events whose version is not
                        // the current game version are passed to SessionContext.upgradeEvent
                        // before being stored again.
                        try {
                            JSONArray oEvts = msg.content.getJSONArray("events");

                            for (int i = 0; i < oEvts.length(); i++) {
                                JSONObject oEvData = (JSONObject) oEvts.get(i);

                                if (!oEvData.has("uuid")) {
                                    oEvData.put("uuid", UUID.randomUUID().toString());
                                }

                                JSONObject oData = oEvData.getJSONObject("data");
                                String protocol = oData.getString("ver");
                                if (!protocol.equals(SessionContext.getGameVersion())) {
                                    SessionContext.upgradeEvent(oEvData);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // Fills the message header the same way prepareAndSend does, so the stored
                        // remainder already carries these fields at its next send.
                        if (msg.content.has("udid"))
                            msg.content.remove("udid");

                        if (!msg.content.has("glot_rev"))
                            msg.content.put("glot_rev", "315");

                        if (!msg.content.has("ver"))
                            msg.content.put("ver", SessionContext.getGameVersion());

                        if (!msg.content.has("platform"))
                            msg.content.put("platform", "android");

                        if (!msg.content.has("uuid"))
                            msg.content.put("uuid", UUID.randomUUID().toString());

                        // proto_ver is written unconditionally whenever it is non-null,
                        // overwriting any existing value. The following identifiers are only added
                        // when the key is absent.
                        try {
                            String protoVer = this.session.getProtocolVersion();
                            if (protoVer != null && protoVer != "") {
                                msg.content.put("proto_ver", protoVer);
                            }
                        } catch (JSONException ex) {
                        }

                        if (!msg.content.has("imei")) {
                            try {
                                String imei = this.session.getImei();
                                if (imei != null && imei != "") {
                                    msg.content.put("imei", StringUtils.nullIfEmpty(imei));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("aid")) {
                            try {
                                String aid = this.session.getAndroidId();
                                if (aid != null && aid != "") {
                                    msg.content.put("aid", StringUtils.nullIfEmpty(aid));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("client_id")) {
                            try {
                                String clientId = this.session.getClientId();
                                if (clientId != null && clientId != "") {
                                    msg.content.put("client_id", StringUtils.nullIfEmpty(clientId));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("sn")) {
                            try {
                                String sn = SessionContext.getSerialNumber();
                                if (sn != null && sn != "") {
                                    msg.content.put("sn", StringUtils.nullIfEmpty(sn));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        // Persists the trimmed message to its original slot so it is picked up
                        // again in state 1.
                        this.messageStore.serializeAsync(msg, this.messageSlot);
                    } else if (eventCount > this.maxEventsPerMessage) {
                        JSONArray eventsTruncated = new JSONArray();

                        for (int i = this.maxEventsPerMessage; i < eventCount; ++i)
                            eventsTruncated.put(events.get(i));

                        msg.content.remove("events");
                        msg.content.put("events", eventsTruncated);
                        this.messageStore.serializeAsync(msg, this.messageSlot);
                    } else
                        this.messageStore.clearAsync(this.messageSlot);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                // The slot no longer holds a readable message, so it is cleared rather than left
                // half-used.
                this.messageStore.clearAsync(this.messageSlot);
            }

            this.messageSlot = -1;
            this.resumeIndex = -1;
        }
    }

    /**
     * Stamps a message with send times and identifiers, cuts it to what will be sent, and hands
     * the JSON body to the ConfigSender's new HttpRequest. It records slot and resumeIndex so that
     * onSendResult can later trim or log the right events. If serverUrl is not loaded yet, no
     * request is sent, and state stays 2 because run sets it after this call.
     */
    private void prepareAndSend(EventMessage msg, int slot) {
        if (msg == null) {
            Logger.logError("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
        } else {
            String timestamp = timestampSeconds();
            String localTimestamp = SessionContext.getLocalTimestamp();
            try {
                // Both timestamps are parsed into ints. A non-numeric local timestamp would throw
                // NumberFormatException, which this catch of JSONException does not cover.
                msg.content.put("ts", Integer.parseInt(timestamp));
                msg.content.put("ts_local", Integer.parseInt(localTimestamp));
                // Read after the timestamps so that the logs and error reports of this send name
                // this message's UUID.
                this.packageUuid = msg.getUuid();
            } catch (JSONException e) {
            }

            // The federated token is only attached when the session enables it and the message has
            // none.
            if (!msg.content.has("fed_access_token") && SessionContext.isFedAccessTokenEnabled()) {
                try {
                    String fedAccessToken = this.session.getFedAccessToken();
                    if (fedAccessToken != null && fedAccessToken != "")
                        msg.content.put("fed_access_token", StringUtils.nullIfEmpty(fedAccessToken));
                } catch (JSONException ex) {
                }
            }

            if (!msg.content.has("gdid")) {
                try {
                    String gdid = this.session.getGdid();
                    if (gdid != null && gdid != "") {
                        msg.content.put("gdid", StringUtils.nullIfEmpty(gdid));
                    }
                } catch (JSONException ex) {
                }
            }

            try {
                JSONArray events = msg.content.getJSONArray("events");
                try {
                    // The first event's data.ver is the reference version. If the events array is
                    // empty, the JSONException is caught and resumeIndex keeps its previous value.
                    JSONObject firstEvent = events.getJSONObject(0);
                    JSONObject data = firstEvent.getJSONObject("data");
                    String protocol = data.getString("ver");
                    // A positive result means the message mixes versions. Only the leading run
                    // with one version is sent in this attempt.
                    this.resumeIndex = EventSender.findVersionIndex(events, protocol);
                    if (this.resumeIndex > 0) {
                        // The sent run is upgraded only when its version differs from the current
                        // game version. Later events are upgraded in trimSentEvents.
                        boolean changeProtocol = !protocol.equals(SessionContext.getGameVersion());
                        JSONArray eventsTruncated = new JSONArray();

                        // Example: resumeIndex 2 keeps events 0 and 1 and drops the rest from this
                        // outgoing copy. The stored copy still has them until trimSentEvents runs.
                        for (int i = 0; i < this.resumeIndex; ++i) {
                            JSONObject evt = (JSONObject) events.get(i);
                            if (changeProtocol)
                                SessionContext.upgradeEvent(evt);
                            eventsTruncated.put(evt);
                        }

                        msg.content.remove("events");
                        msg.content.put("events", eventsTruncated);

                        if (msg.content.has("udid"))
                            msg.content.remove("udid");

                        if (!msg.content.has("glot_rev"))
                            msg.content.put("glot_rev", "315");

                        if (!msg.content.has("ver"))
                            msg.content.put("ver", SessionContext.getGameVersion());

                        if (!msg.content.has("platform"))
                            msg.content.put("platform", "android");

                        // packageUuid is refreshed only when a new uuid is made here, so reports
                        // use the id actually sent.
                        if (!msg.content.has("uuid")) {
                            msg.content.put("uuid", UUID.randomUUID().toString());
                            this.packageUuid = msg.getUuid();
                        }

                        try {
                            String protoVer = this.session.getProtocolVersion();
                            if (protoVer != null && protoVer != "") {
                                msg.content.put("proto_ver", protoVer);
                            }
                        } catch (JSONException ex) {
                        }

                        if (!msg.content.has("imei")) {
                            try {
                                String imei = this.session.getImei();
                                if (imei != null && imei != "") {
                                    msg.content.put("imei", StringUtils.nullIfEmpty(imei));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("aid")) {
                            try {
                                String aid = this.session.getAndroidId();
                                if (aid != null && aid != "") {
                                    msg.content.put("aid", StringUtils.nullIfEmpty(aid));
                                }
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("client_id")) {
                            try {
                                String clientId = this.session.getClientId();
                                if (clientId != null && clientId != "")
                                    msg.content.put("client_id", StringUtils.nullIfEmpty(clientId));
                            } catch (JSONException ex) {
                            }
                        }

                        if (!msg.content.has("sn")) {
                            try {
                                String sn = SessionContext.getSerialNumber();
                                if (sn != null && sn != "")
                                    msg.content.put("sn", StringUtils.nullIfEmpty(sn));
                            } catch (JSONException ex) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.logInfo("[Network]: (!) Exception catched when getting game version");
                    Logger.logException(e);
                }

                // Re-read because the version cut above may have replaced the array.
                events = msg.content.getJSONArray("events");
                // Size cap applied after the version cut. For example, 80 events with resumeIndex
                // -1 and a limit of 50 sends events 0 to 49.
                if (events.length() > this.maxEventsPerMessage) {
                    JSONArray eventsTruncated = new JSONArray();
                    for (int i = 0; i < this.maxEventsPerMessage; ++i)
                        eventsTruncated.put(events.get(i));

                    msg.content.remove("events");
                    msg.content.put("events", eventsTruncated);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Set before the request goes out so that a result arriving through onSendResult
            // refers to this slot.
            this.messageSlot = slot;

            ConfigSender sender = this.configSender;
            String body = msg.content.toString();
            // A fresh HttpRequest is made for each send, replacing any earlier one on the sender.
            sender.request = new HttpRequest(sender);
            if (sender.serverUrl == null) {
                Logger.logInfo("SERVERCONFIG HAS NOT BEEN LOADED YET !!!!!");
            } else {
                String serverUrl = sender.serverUrl;
                // The body is kept on the sender as well as passed to send.
                sender.pendingBody = body;
                sender.request.send(serverUrl, sender.pendingBody);
                // Cleared after send is called. A result that arrived during send would therefore
                // have its flag overwritten.
                sender.responseReceived = false;
            }
        }
    }

    /**
     * Returns the message in a slot only if session data has been loaded and the message has at
     * least one event. Otherwise it returns null, and a present-but-empty or unreadable slot is
     * cleared so that hasData stops selecting it.
     */
    private EventMessage loadMessage(int slot) {
        EventMessage returnValue = null;

        // dataLoadedTime of 0 or less means session data is not ready; in that case the slot is
        // left untouched.
        if (this.session.dataLoadedTime <= 0L) {
            Logger.logInfo("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
        } else {
            EventMessage loadedMessage = this.messageStore.peekAsync(slot);
            if (loadedMessage != null) {
                if (loadedMessage.getEventCount() <= 0) {
                    this.messageStore.clearAsync(slot);
                } else {
                    Logger.log("MSG Created \n" + loadedMessage, 1);
                    returnValue = loadedMessage;
                }
            } else {
                this.messageStore.clearAsync(slot);
            }
        }

        return returnValue;
    }

    /**
     * Starts a pause that run's state 1 honors before loading any message. The time base is
     * SystemClock.elapsedRealtime, so changes to the wall clock do not shorten or lengthen it.
     */
    protected final void setDelay(int seconds) {
        this.delaySeconds = seconds;
        // Each call restarts the timer, so a later call replaces an earlier delay instead of
        // adding to it.
        this.delayStartTime = SystemClock.elapsedRealtime();
        Logger.logInfo("[Network]: (!) ETS has delayed sending for " + this.delaySeconds + " second(s).");
    }

    /**
     * Stops the previous worker and waits for it to finish before starting a new one. join blocks
     * the caller until that thread leaves run.
     */
    public final void start() {
        // With no previous worker, a thread is simply started. Otherwise run sees stopped within
        // about 50 ms and exits, and the flag is reset before the new thread starts.
        if (this.worker != null) {
            this.stopped = true;
            try {
                this.worker.join();
            } catch (Exception e) {
            }
            this.stopped = false;
        }

        this.worker = new Thread(this);
        this.worker.start();
    }

    /**
     * Read by other classes to tag results with the package in flight. After a success it is an
     * empty string.
     */
    protected final String getPackageUuid() {
        return this.packageUuid;
    }

    /**
     * Final step of a send. On success it trims the sent events and returns to state 1. On failure
     * it retries up to maxRetries times. After that it acts on the server's code: it may save
     * refused events, trim them, and set the session's sendingStopped and trackingDisabled flags.
     */
    protected final void onSendResult(String serverResponse, boolean result) {
        if (result) {
            // Trimming relies on messageSlot and resumeIndex set by prepareAndSend; they are reset
            // inside trimSentEvents.
            this.failCount = 0;
            this.trimSentEvents();
            this.currentMessage = null;
            this.session.saveState();
            this.state = 1;
            Logger.logInfo("Reponse: " + serverResponse + " for package UUID: " + this.packageUuid);
            this.packageUuid = "";
        } else {
            // A failure below the limit keeps the message in its slot, so state 1 sends it again.
            // For example, with maxRetries 3, the first two failures retry and the third goes to
            // the code handling below.
            ++this.failCount;
            if (this.failCount < this.maxRetries) {
                this.state = 1;
            } else {
                Logger.logError("SEND MESSAGE FAILD");
                this.failCount = 0;
                if (serverResponse != null) {
                    int statusCode = EventSender.parseStatusCode(serverResponse);
                    // Retries on the first three characters. For example, "996 Rejected" does not
                    // parse, but "996" gives 996.
                    if (statusCode == 0 && serverResponse != "0" && serverResponse.length() > 3) {
                        statusCode = EventSender.parseStatusCode(serverResponse.substring(0, 3));
                    }
                    // A code that still is not numeric is reported as 1407. It also falls through
                    // to the default case below, which stops sending.
                    if (statusCode == 0) {
                        this.session.reportError(1407, "[Network]: (!) Received non-numeric HTTP status code! Code was: " + serverResponse, this.packageUuid);
                    }

                    // Codes 994, 995, 990 and 999 only report; the events stay in the slot for a
                    // later attempt. Codes 989, 992, 993, 996, 997 and 998 save and trim the
                    // events. Codes 991, 992, 993 and the default stop sending.
                    switch (statusCode) {
                        // 993 differs from 992 only in also setting trackingDisabled to true.
                        case 993:
                            this.session.reportError(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            this.session.sendingStopped = true;
                            this.session.trackingDisabled = true;
                            break;
                        case 994:
                            this.session.reportError(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", this.packageUuid);
                            break;
                        case 995:
                            this.session.reportError(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", this.packageUuid);
                            break;
                        case 996:
                            this.session.reportError(996, "[Network]: (!) ETS - Rejected the events!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            break;
                        case 997:
                            this.session.reportError(997, "[Network]: (!) ETS - Rejected the package!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            break;
                        case 998:
                            this.session.reportError(998, "[Network]: (!) ETS - Rejected the headers!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            break;
                        case 991:
                            this.session.reportError(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", this.packageUuid);
                            this.session.sendingStopped = true;
                            this.session.trackingDisabled = false;
                            break;
                        case 992:
                            this.session.reportError(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            this.session.sendingStopped = true;
                            this.session.trackingDisabled = false;
                            break;
                        case 989:
                            this.session.reportError(989, "[Network]: (!) ETS - Invalid protocol!", this.packageUuid);
                            this.saveRefusedMessage(statusCode);
                            this.trimSentEvents();
                            break;
                        case 990:
                            this.session.reportError(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", this.packageUuid);
                            break;
                        case 999:
                            this.session.reportError(999, "[Network]: (!) ETS - Time has expired!", this.packageUuid);
                            break;
                        // Any other code, including 0, is reported as 1500, trims the events and
                        // stops sending.
                        default:
                            this.session.reportError(1500, "[Network]: (!) Received unknown status code! Code was: " + statusCode, this.packageUuid);
                            this.session.sendingStopped = true;
                            this.session.trackingDisabled = false;
                            this.trimSentEvents();
                            break;
                    }
                }

                // The message is released without trimming for codes that only report, so their
                // events are still stored.
                this.currentMessage = null;
                this.session.saveState();
                this.state = 1;
                // Leaving state at 0 makes run build a new ConfigSender before the next send.
                this.state = 0;
                this.session.saveState();
            }
        }
    }

    /**
     * Worker loop that wakes about every 50 ms, unless notified earlier, and performs one step for
     * the current state. It exits only when stopped is set.
     */
    @Override
    public final void run() {
        while (!this.stopped) {
            try {
                synchronized (this) {
                    // wait must be called while holding this object's monitor, hence the
                    // synchronized block. The timeout keeps the loop polling even if nothing
                    // notifies it.
                    this.wait(50L);
                }
            } catch (Exception e) {
            }

            // Checked again after the wait so that a stop requested during the sleep takes effect
            // before any work.
            if (this.stopped) {
                break;
            }

            switch (this.state) {
                case 0: {
                    // A serverConfigUrl of "0" is treated as not configured, and the loop keeps
                    // waiting in state 0.
                    if (this.session.initialized && SessionContext.serverConfigUrl.compareTo("0") != 0) {
                        this.configSender = new ConfigSender(SessionContext.serverConfigUrl);
                        this.configSender.eventSender = this;
                        this.configSender.session = this.session;
                        this.state = 1;
                    }

                    continue;
                }

                case 1: {
                    // In state 1, sending is skipped while the session disables it or canSend
                    // refuses, and while a delay is active.
                    if (!this.session.sendingEnabled) {
                        continue;
                    }

                    if (!this.session.canSend()) {
                        continue;
                    }

                    boolean delaying = this.delaySeconds > 0;
                    if (delaying) {
                        // Whole seconds elapsed must exceed the delay. With delaySeconds 5,
                        // sending resumes once 6 seconds have passed.
                        long elapsedSeconds = (SystemClock.elapsedRealtime() - this.delayStartTime) / 1000L;
                        if (elapsedSeconds > this.delaySeconds) {
                            this.delaySeconds = 0;
                            delaying = false;
                        }
                    }

                    if (delaying) {
                        continue;
                    }

                    // Slot 1 is tried before slot 0. Only one message is sent per step, after
                    // which the loop waits in state 2.
                    if (this.messageStore.hasData(1)) {
                        this.currentMessage = this.loadMessage(1);
                        if (this.currentMessage != null) {
                            this.prepareAndSend(this.currentMessage, 1);
                            this.session.saveState();
                            this.state = 2;
                            continue;
                        }
                    }

                    // Reached when slot 1 is empty or its message had no events.
                    if (this.messageStore.hasData(0)) {
                        this.currentMessage = this.loadMessage(0);
                        if (this.currentMessage != null) {
                            this.prepareAndSend(this.currentMessage, 0);
                            this.session.saveState();
                            this.state = 2;
                            continue;
                        }
                    }

                    // With nothing to send in slots 1 and 0, the batch slot is processed. This
                    // needs no server round trip, so the state stays 1.
                    if (!this.messageStore.hasData(2))
                        continue;

                    this.currentMessage = this.loadMessage(2);
                    if (this.currentMessage == null)
                        continue;

                    try {
                        // The first pass merges and promotes full batches. The second pass handles
                        // what is left. Any JSON error ends both passes, but slot 2 is still
                        // cleared below.
                        JSONArray batchEvents = this.currentMessage.content.getJSONArray("events");
                        if (batchEvents.length() > 0) {
                            boolean promoted = false;

                            for (int i = 0; i < batchEvents.length(); i++) {
                                // Each event's type is looked up in the session's event
                                // definitions to get batch_size and the params list.
                                int typeInBatchQueue = ((JSONObject) batchEvents.get(i)).getInt("type");
                                JSONObject type = this.session.eventDefinitions.getJSONObject("" + typeInBatchQueue);
                                int batchSize = type.getInt("batch_size");
                                JSONArray parameters = type.getJSONArray("params");
                                int parameterSize = parameters.length();

                                // True when any param of this type has a batching key. Those
                                // params are added together on merge instead of having to match.
                                boolean hasSubbatch = false;
                                for (int index = 0; index < parameterSize; index++) {
                                    if (parameters.getJSONObject(index).has("batching")) {
                                        hasSubbatch = true;
                                        break;
                                    }
                                }

                                // Repeats until the event at i is full or no more partners are
                                // found. Each merge restarts the partner scan from i+1 because the
                                // array shrinks.
                                boolean condition = true;
                                // Merge later events of the same type into this one until it is full, then promote it
                                mergeLoop:
                                while (condition) {
                                    JSONObject firstEventsData = ((JSONObject) batchEvents.get(i)).getJSONObject("data");
                                    // When flushBatches is set, no merging is done and the event
                                    // is promoted at once.
                                    if (!this.session.flushBatches && firstEventsData.getInt("count") < batchSize) {
                                        // Partners must share the type and have equal values for
                                        // every param that has no batching key.
                                        for (int j = i + 1; j < batchEvents.length(); j++) {
                                            if (((JSONObject) batchEvents.get(j)).getInt("type") == typeInBatchQueue) {
                                                JSONObject otherData = ((JSONObject) batchEvents.get(j)).getJSONObject("data");
                                                boolean mergeable = true;
                                                for (int k = 0; k < parameterSize; k++) {
                                                    JSONObject parameter = parameters.getJSONObject(k);
                                                    String parameterName = parameter.getString("p");
                                                    if (!parameter.has("batching")) {
                                                        // Comparison uses Object.equals on JSON values, so 1
                                                        // stored as an Integer and 1 stored as a Long would
                                                        // not match.
                                                        if (!otherData.get(parameterName).equals(firstEventsData.get(parameterName))) {
                                                            mergeable = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (mergeable == true) {
                                                    // Example: counts 3 and 4 with batch_size 10 become
                                                    // 7, and the partner is removed. A later partner
                                                    // with count 3 gives 10, which promotes on the next
                                                    // pass of the loop.
                                                    firstEventsData.put("count", otherData.getInt("count") + firstEventsData.getInt("count"));
                                                    if (hasSubbatch == true) {
                                                        for (int k = 0; k < parameterSize; k++) {
                                                            JSONObject parameter = parameters.getJSONObject(k);
                                                            String parameterName = parameter.getString("p");
                                                            if (parameter.has("batching")) {
                                                                // Batching params are summed as ints in the same way
                                                                // as count.
                                                                firstEventsData.put(parameterName, otherData.getInt(parameterName) + firstEventsData.getInt(parameterName));
                                                            }
                                                        }
                                                    }

                                                    // The result replaces the local array, so later
                                                    // indexes refer to the shortened list.
                                                    batchEvents = Logger.removeAt(batchEvents, j);
                                                    condition = true;
                                                    continue mergeLoop;
                                                }
                                            }
                                        }

                                        // No partner is left, so the event stays in the batch list
                                        // below batch_size.
                                        condition = false;
                                    } else {
                                        // With batching params, the merged count moves to count_sb
                                        // and count becomes 1. Otherwise count_sb is 1 and count
                                        // keeps the merged total.
                                        if (hasSubbatch == true) {
                                            firstEventsData.put("count_sb", firstEventsData.getInt("count"));
                                            firstEventsData.put("count", 1);
                                        } else {
                                            firstEventsData.put("count_sb", 1);
                                        }

                                        // The promoted event is queued with type 0, the session
                                        // token and current timestamps, and is saved at once.
                                        QueuedEvent toPromote = new QueuedEvent();
                                        toPromote.type = 0;
                                        toPromote.id = typeInBatchQueue;
                                        toPromote.payload = (JSONObject) batchEvents.get(i);
                                        toPromote.payload.put("token", this.session.getToken());
                                        String timestamp = "" + SessionContext.getTimestamp();
                                        String localTimestamp = "" + SessionContext.getLocalTimestamp();
                                        toPromote.payload.put("ts", Integer.parseInt(timestamp));
                                        toPromote.payload.put("ts_local", Integer.parseInt(localTimestamp));
                                        this.session.eventQueue.enqueue(toPromote, false);
                                        this.session.saveState();
                                        Logger.log("Promoted batch event " + typeInBatchQueue + " to normal events:" + toPromote.toString(), 1);
                                        // Decrementing i after removal makes the for loop revisit
                                        // the event that moved into index i.
                                        batchEvents = Logger.removeAt(batchEvents, i);
                                        i--;
                                        promoted = true;
                                        condition = false;
                                    }
                                }
                            }

                            // Events left unpromoted are re-queued. They are queued with type 0
                            // the first time this runs, and with type 2 after that.
                            for (int i = 0; i < batchEvents.length(); i++) {
                                int typeInBatchQueue = ((JSONObject) batchEvents.get(i)).getInt("type");
                                QueuedEvent batchEvent = new QueuedEvent();
                                batchEvent.type = 2;
                                batchEvent.id = typeInBatchQueue;
                                // On the first pass after start, every remaining batch event is
                                // promoted regardless of its count, using the same count_sb rule
                                // as above.
                                if (!this.batchFlushed) {
                                    JSONObject event = this.session.eventDefinitions.getJSONObject("" + typeInBatchQueue);
                                    JSONArray parameters = event.getJSONArray("params");
                                    int parameterSize = parameters.length();
                                    boolean hasSubbatch = false;
                                    for (int j = 0; j < parameterSize; j++) {
                                        if (parameters.getJSONObject(j).has("batching")) {
                                            hasSubbatch = true;
                                            break;
                                        }
                                    }

                                    JSONObject data = ((JSONObject) batchEvents.get(i)).getJSONObject("data");
                                    if (hasSubbatch == true) {
                                        data.put("count_sb", data.getInt("count"));
                                        data.put("count", 1);
                                    } else {
                                        data.put("count_sb", 1);
                                    }

                                    batchEvent.type = 0;
                                    batchEvent.payload = (JSONObject) batchEvents.get(i);
                                    batchEvent.payload.put("token", this.session.getToken());
                                    String toPromote = "" + SessionContext.getTimestamp();
                                    String localTimeStamp = "" + SessionContext.getLocalTimestamp();
                                    batchEvent.payload.put("ts", Integer.parseInt(toPromote));
                                    batchEvent.payload.put("ts_local", Integer.parseInt(localTimeStamp));
                                    this.session.eventQueue.enqueue(batchEvent, false);
                                    promoted = true;
                                    this.session.saveState();
                                    Logger.log("Promoted [first time] batch event " + typeInBatchQueue + " to normal events:" + batchEvent.toString(), 1);
                                } else {
                                    // Later passes push the event back with type 2 and true as the
                                    // enqueue flag, unchanged apart from merging.
                                    batchEvent.payload = (JSONObject) batchEvents.get(i);
                                    this.session.eventQueue.enqueue(batchEvent, true);
                                    Logger.log("Appended back batch event " + typeInBatchQueue + ":" + batchEvent.toString(), 1);
                                }
                            }

                            // Set even when the array was empty after merging, so later passes
                            // append batch events back instead of promoting them.
                            this.batchFlushed = true;
                            // One extra QueuedEvent(0, 3) follows any promotion made in this pass.
                            if (promoted == true) {
                                QueuedEvent batchMetaEvent = new QueuedEvent(0, 3);
                                this.session.eventQueue.enqueue(batchMetaEvent, false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    // The batch slot is always emptied, since its events now live in the session
                    // queue or were lost to an exception above.
                    this.messageStore.clearAsync(2);
                    this.session.saveState();
                    continue;
                }

                // Waiting for the send to finish. Within this class only onSendResult moves the
                // state away from 2, and update is polled on each step.
                case 2: {
                    if (this.configSender != null) {
                        this.configSender.update();
                    }

                    continue;
                }

                default:
                    continue;
            }
        }
    }
}
