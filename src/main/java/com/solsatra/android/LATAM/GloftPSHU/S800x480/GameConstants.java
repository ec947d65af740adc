package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class GameConstants {
    /** Currency packs the shop offers of each kind (Coin, Cash). */
    static final int currencyCount = 6;
    /** Item types, the entries of GameEngine's shopItemInfo (ids 0 to 69). */
    static final int entryCount = 70;
}
