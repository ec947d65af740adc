package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.view.ViewGroup;

/**
 * Runs after a purchase or billing dialog was shown: spreads it over the screen's width and tells
 * the MIDlet that a dialog covers the game.
 */
final class DialogRefreshTask implements Runnable {
	/** The IAP dialog last shown. */
	static Dialog dialog;

	@Override
	public void run() {
		if (dialog != null && dialog.isShowing()) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			javax.microedition.midlet.c.ajk = 1;
		}
	}
}
