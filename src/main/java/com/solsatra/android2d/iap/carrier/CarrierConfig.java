package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.utils.PrefsStore;

/** Whether purchases go through a chosen carrier profile, and how that carrier was chosen. */
public final class CarrierConfig {
	public static boolean isActive() {
		return ProfileManager.getPrimaryProfile() != null;
	}

	/** The carrier was chosen by hand in the country/operator dialog, not read off the SIM. */
	public static boolean isSecondary() {
		return PrefsStore.getValue(41).length() > 0;
	}

	/** Forgets the carrier. */
	public static void release() {
		PrefsStore.setValue("", 41);
		PrefsStore.setValue("", 42);
		ProfileManager.getInstance().getSelectedProfiles().clear();
		ProfileManager.getInstance().setSelectedCountry(null);
		ProfileManager.getInstance().setSelectedOperator(null);
	}
}
