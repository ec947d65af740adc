package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * The screen's constants for this 800x480 build; Screen, Viewport, DisplayInfo and ScreenConfig
 * repeat them under their callers' names. scale is the particle frame time in 4 ms steps (40 ms,
 * the frame time of Sprite's animations).
 */
final class Display {
    static final int screenWidth = 800;
    static final int screenHeight = 480;
    static final int referenceWidth = screenWidth;
    static final int referenceHeight = screenHeight;
    static final int scale = 10;
}
