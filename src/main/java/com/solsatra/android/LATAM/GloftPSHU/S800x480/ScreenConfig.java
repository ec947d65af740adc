package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * The particle draws' frame times, as their callers scale them: scaleFactor << 2, unitSize / 16
 * and anchor are each 40 ms, the frame time of Sprite's animations.
 */
final class ScreenConfig {
    static final int scaleFactor = Display.scale;
    static final int unitSize = 16 * Timing.frameDuration;
    static final int anchor = Timing.frameDuration;
}
