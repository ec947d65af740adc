package com.solsatra.android.LATAM.GloftPSHU;

import com.solsatra.android2d.tracking.Tracker;

/**
 * The wrapper's start-up of the SMS model, its tracking events, and what an unlock does.
 */
public final class GameBootstrap {

	public static void init() {
		SMS.initIGP();
	}

	public static void trackEvent(int event) {
		Tracker.sendEvent(event, new String[0]);
	}

	/**
	 * Records the IGP game being bought as bought, with its address, and brings the game back.
	 */
	public static void onGameUnlocked() {
		Utils.savePreference(Utils.purchasedKey, true);
		Utils.savePreference(Utils.urlKey, SMS.gameUrl);
		SMS.launchGameActivity();
	}
}
