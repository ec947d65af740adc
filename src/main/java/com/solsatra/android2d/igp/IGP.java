package com.solsatra.android2d.igp;

/** The cross-promotion (IGP); the [IGP] work fills it. */
public final class IGP {
    /** Set once the IGP data has loaded; until then StartGame waits a second on each resume. */
    public static boolean loaded;

    private IGP() {
    }
}
