package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The list of GameEngine's running effects; it knows how many slots are in use. */
final class EffectList {
    int count;

    void setCount(int count) {
        this.count = count;
    }
}
