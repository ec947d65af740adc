package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class Timing {
    /** Milliseconds a unit of an animation frame's time lasts, as in Sprite's animations. */
    static final int frameDuration = 40;
}
