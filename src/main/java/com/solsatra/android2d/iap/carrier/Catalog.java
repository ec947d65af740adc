package com.solsatra.android2d.iap.carrier;

import java.util.Hashtable;

/** The carrier side of the catalogue: base amounts by content type, and the loaded profiles. */
public final class Catalog {
	private static final Hashtable<String, Long> baseAmounts = new Hashtable<>();

	public static void record(String type, long amount) {
		baseAmounts.put(type, amount);
	}

	/** The i-th loaded carrier profile, or null. */
	public static Profile getProfile(int i) {
		java.util.ArrayList<Profile> profiles = ProfileManager.getInstance().getProfiles();
		return i >= 0 && i < profiles.size() ? profiles.get(i) : null;
	}
}
