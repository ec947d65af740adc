/*
 * Exposes GameEngine's screen width and height as constants, fetched once on interface
 * initialization.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public interface ScreenSizeConstants {

    public static final int SCREEN_WIDTH = GameEngine.getScreenWidth();
    
    public static final int SCREEN_HEIGHT = GameEngine.getScreenHeight();
}
