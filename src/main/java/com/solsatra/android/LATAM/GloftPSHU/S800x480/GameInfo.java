package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * The game's identity for the online services, from the app properties: product id, GGI, FED
 * version, platform, shop, and all five joined as the full id.
 */
final class GameInfo {
    static String productId;
    static String ggi;
    static String fedVersion;
    static String platform;
    static String shop;
    static String fullId;
    static boolean active;
    static boolean initialized;

    static void setProductId(String value) {
        productId = value;
    }

    static void setGgi(String value) {
        ggi = value;
    }

    static void setFedVersion(String value) {
        fedVersion = value;
    }

    static void setPlatform(String value) {
        platform = value;
    }

    static void setShop(String value) {
        shop = value;
    }

    static void setActive(boolean value) {
        active = value;
    }

    static void setFullId(String value) {
        fullId = value;
    }

    /** Done once every value is set. */
    static void initialize() {
        initialized = true;
    }
}
