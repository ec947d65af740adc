package com.solsatra.android2d.igp;

import com.solsatra.android.LATAM.GloftPSHU.SMS;
import com.solsatra.android.LATAM.GloftPSHU.Start;
import com.solsatra.android.wrapper.BuildFlags;

/**
 * The game's entry to the IGP. Its texts follow the wrapper language, which the game sets just
 * before (the language index is the game's own).
 */
public final class IgpManager {

	/**
	 * Sets the IGP up for the running game (the SMS model with its price profiles); unless
	 * setupOnly, it then opens the IGP screen.
	 */
	public static void setup(int language, boolean locked, boolean setupOnly) {
		IGP.isLocked = locked;
		IgpConfig.trackingEnabled = BuildFlags.enableTracking;
		Start.gameStarted = true;
		SMS.initIGP();
		IGP.loaded = true;
		if (!setupOnly) {
			IgpScreen.setVisible(true);
		}
	}
}
