package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The size the layouts are made for, as Display holds it. */
final class DisplayInfo {
    static final int baseWidth = Display.referenceWidth;
    static final int baseHeight = Display.referenceHeight;
}
