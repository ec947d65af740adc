package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The popup GameEngine keeps as activePopup; none is ever opened, resetPopup clears it. */
final class Popup {
}
