package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The screen size, as Display holds it. */
final class Screen {
    static final int width = Display.screenWidth;
    static final int height = Display.screenHeight;
}
