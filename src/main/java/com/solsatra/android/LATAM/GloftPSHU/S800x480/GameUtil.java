package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** Brackets work that talks to the online services; sessions may nest. */
final class GameUtil {
    static int sessionDepth;

    static void beginSession() {
        sessionDepth++;
    }

    static void endSession() {
        if (sessionDepth > 0) {
            sessionDepth--;
        }
    }
}
