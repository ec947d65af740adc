package com.solsatra.android2d.iap;

import android.widget.Toast;

/** Shows a message of the IAP code over the game. */
final class MessageTask implements Runnable {
	private final String message;

	MessageTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(IapManager.getActivity(), message, Toast.LENGTH_LONG).show();
	}
}
