package com.solsatra.android2d.tracking;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.SessionContext;
import com.solsatra.android.wrapper.GameWrapper;

/**
 * The game's tracking: create() opens the one tracking session, the game adds events by number
 * (values as "INT:<n>", "FLOAT:<n>", "NULL" or text), update() runs each frame and hands stored
 * events to the sender, onPause()/onResume() follow the game's hide/show.
 * addEvent, sendEvent and trackEvent are the same call under the names the game uses.
 */
public final class Tracker {
    private static Tracker instance;
    private final SessionContext session;

    private Tracker(SessionContext session) {
        this.session = session;
    }

    /**
     * Opens the session once; the server config is asked for the product and game code. The
     * client id (e.g. "anonymous:<device id>") goes into each message's header.
     */
    public static Tracker create(int productId, String gameCode, String clientId, String gdid) {
        if (instance == null) {
            String configUrl = GameWrapper.getContext().getString(R.string.tracking_config_url);
            if (!configUrl.equals("0")) {
                configUrl = configUrl + "?product=" + productId + "&game=" + gameCode;
            }
            instance = new Tracker(new SessionContext(GameWrapper.getContext(), clientId, gdid));
            instance.session.start(configUrl);
        }
        return instance;
    }

    public static void addEvent(int id, String[] values) {
        if (instance != null) {
            instance.session.addEvent(id, values);
        }
    }

    public static void sendEvent(int id, String[] values) {
        addEvent(id, values);
    }

    public static void trackEvent(int id, String[] values) {
        addEvent(id, values);
    }

    public static void update() {
        if (instance != null) {
            instance.session.update();
        }
    }

    public static void onPause() {
        if (instance != null) {
            instance.session.pause();
        }
    }

    public static void onResume() {
        if (instance != null) {
            instance.session.resume();
        }
    }
}
