/*
 * Dismisses the alert, clears IapManager.dialogShowing and sets ajk to 2; the back key reaches
 * this same path through AlertKeyListener.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

/** Closes an IAP alert. */
final class AlertClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		IapManager.dialogShowing = false;
		javax.microedition.midlet.c.ajk = 2;
	}
}
