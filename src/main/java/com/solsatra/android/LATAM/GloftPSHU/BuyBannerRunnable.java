package com.solsatra.android.LATAM.GloftPSHU;

import android.widget.Toast;

/**
 * The banner shown over the game while the wrapper opens to buy an IGP game: its price text.
 */
final class BuyBannerRunnable implements Runnable {
	public final void run() {
		if (javax.microedition.midlet.c.aim != null && !SmsProfileManager.isEmptyString(SMS.priceText)) {
			Toast.makeText(javax.microedition.midlet.c.aim, SMS.priceText, Toast.LENGTH_LONG).show();
		}
	}
}
