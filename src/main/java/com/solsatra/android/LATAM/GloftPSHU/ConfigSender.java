package com.solsatra.android.LATAM.GloftPSHU;

import org.json.JSONObject;

/**
 * Loads the tracking server's config (the URL that takes the messages, the pause after a failed
 * send) from the config URL, then hands the answer of each message that EventSender sends back to
 * it (onSendResult), pausing it after a failure (setDelay).
 */
final class ConfigSender {
    EventSender eventSender;
    SessionContext session;
    HttpRequest request;
    String serverUrl;
    String pendingBody;
    boolean responseReceived = true;
    private final String configUrl;
    private HttpRequest configRequest;
    private int retryDelay = 30;

    ConfigSender(String configUrl) {
        this.configUrl = configUrl;
    }

    void update() {
        if (this.serverUrl == null) {
            this.loadConfig();
        } else if (!this.responseReceived && this.request != null && this.request.done) {
            this.responseReceived = true;
            if (!this.request.ok) {
                this.eventSender.setDelay(this.retryDelay);
            }
            this.eventSender.onSendResult(this.request.response, this.request.ok);
        }
    }

    /**
     * The message that EventSender meant to send waits unsent while the config loads; once the
     * request ends it is reported as not sent, so EventSender sends it again (or, after its
     * retries, builds a new ConfigSender).
     */
    private void loadConfig() {
        if (this.configRequest == null) {
            this.configRequest = new HttpRequest(this);
            this.configRequest.send(this.configUrl, null);
            return;
        }
        if (!this.configRequest.done) {
            return;
        }
        if (this.configRequest.ok) {
            try {
                JSONObject config = new JSONObject(this.configRequest.response);
                this.retryDelay = config.optInt("retry_delay", this.retryDelay);
                this.serverUrl = config.getString("url");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        this.configRequest = null;
        if (this.serverUrl == null) {
            this.eventSender.setDelay(this.retryDelay);
        }
        this.eventSender.onSendResult(null, false);
    }
}
