/*
 * Exposes GameEngine's screen width and height as constants, read once when the interface is
 * initialized.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

interface LayoutConstants {

    public static final int LAYOUT_WIDTH = GameEngine.getScreenWidth();
    
    public static final int LAYOUT_HEIGHT = GameEngine.getScreenHeight();

}
