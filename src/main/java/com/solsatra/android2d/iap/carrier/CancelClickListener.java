/*
 * Cancel button handler: it closes the selection dialog, marks it closed, blanks the saved country
 * and operator in ProfileManager, and reports result 11 with code -13, as the back key does.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;

import com.solsatra.android2d.iap.IapManager;

final class CancelClickListener implements View.OnClickListener {
	CancelClickListener(AutoDetectDialogThread thread) {}

	@Override
	public final void onClick(View view) {
		PurchaseFlags.dialog.dismiss();
		PurchaseFlags.dialogOpen = false;
		ProfileManager.getInstance().setSelectedCountry("");
		ProfileManager.getInstance().setSelectedOperator("");
		IapManager.setResult(11);
		IapManager.setResultCode(-13);
	}
}
