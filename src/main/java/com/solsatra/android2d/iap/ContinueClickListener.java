package com.solsatra.android2d.iap;

import android.content.DialogInterface;

/** The permission dialog's Continue button: back to the game without the purchase. */
final class ContinueClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		javax.microedition.midlet.c.ajk = 2;
	}
}
