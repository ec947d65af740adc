/*
 * Handles keys on the selection dialog. Releasing back closes the dialog and clears the stored
 * country and operator, with the same result and code as the Cancel button.
 */
package com.solsatra.android2d.iap.carrier;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.iap.IapManager;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	BackKeyListener(AutoDetectDialogThread thread) {}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back key released
		if (keyCode == 4 && event.getAction() == 1) {
			PurchaseFlags.dialog.dismiss();
			PurchaseFlags.dialogOpen = false;
			ProfileManager.getInstance().setSelectedCountry("");
			ProfileManager.getInstance().setSelectedOperator("");
			IapManager.setResult(11);
			IapManager.setResultCode(-13);
		}
		// Returns true for every key, so the dialog consumes all key events, not just back.
		return true;
	}
}
