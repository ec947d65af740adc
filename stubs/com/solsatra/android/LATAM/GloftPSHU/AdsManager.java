/*
 * Stand-in for the wrapper's ad service (an ad network is not rebuilt): it shows no ads. The ad
 * location it would use is Start.adsLocation (R.string.ads_location).
 */
package com.solsatra.android.LATAM.GloftPSHU;

public final class AdsManager {
	public static void init() {
		Utils.log("AdsManager: no ad service, ads at " + Start.adsLocation + " stay off");
	}
}
