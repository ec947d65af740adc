package com.solsatra.android.LATAM.GloftPSHU;

import android.widget.Toast;

/**
 * The banner shown over the game while the wrapper opens on the legal text: that text.
 */
final class LegalBannerRunnable implements Runnable {
	public final void run() {
		if (javax.microedition.midlet.c.aim != null && !SmsProfileManager.isEmptyString(SMS.legalTouchText)) {
			Toast.makeText(javax.microedition.midlet.c.aim, SMS.legalTouchText, Toast.LENGTH_LONG).show();
		}
	}
}
