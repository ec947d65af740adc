package com.solsatra.android.LATAM.GloftPSHU;

/**
 * Sends SMSSender's message off the UI thread.
 */
final class SmsSendRunnable implements Runnable {
	private final SMSSender sender;

	SmsSendRunnable(SMSSender sender) {
		this.sender = sender;
	}

	public final void run() {
		sender.sendSMS2();
	}
}
