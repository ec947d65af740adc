package com.solsatra.android.LATAM.GloftPSHU;

import java.util.HashMap;

/**
 * The T&C and buy-screen texts of one profile of the profilesTnC list, keyed by language code.
 */
public final class ProfileTexts {
	public final HashMap<String, String> tncTexts;
	public final HashMap<String, String> buyScreenTexts;

	public ProfileTexts(HashMap<String, String> tncTexts, HashMap<String, String> buyScreenTexts) {
		this.tncTexts = tncTexts;
		this.buyScreenTexts = buyScreenTexts;
	}
}
