package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The size of the view the camera shows: the whole screen, as Display holds it. */
final class Viewport {
    static final int width = Display.screenWidth;
    static final int height = Display.screenHeight;
}
