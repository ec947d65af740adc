/*
 * Confirms the operator chosen in the dialog: it closes the dialog, stores the spinner's selection
 * through PurchaseFlags, finishes the selection and resets the IAP session.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class OkClickListener implements View.OnClickListener {
	OkClickListener(AutoDetectDialogThread thread) {}

	@Override
	public final void onClick(View view) {
		// Dismissed before the confirmation runs, so the dialog closes even when confirmation
		// fails.
		PurchaseFlags.dialog.dismiss();
		PurchaseFlags.dialogOpen = false;
		// Any failure here, such as a null selected item, reports result 11 with code -17 instead.
		try {
			PurchaseFlags.setOperator(PurchaseFlags.operatorSpinner.getSelectedItem().toString());
			PurchaseFlags.confirmOperator();
			PurchaseFlags.finishSelection(true);
			IapManager.resetSession();
		} catch (Exception e) {
			IapManager.setResult(11);
			IapManager.setResultCode(-17);
		}
	}
}
