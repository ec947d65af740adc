/*
 * Builds a non-cancelable alert whose message and two buttons come from IapManager.getDialogText,
 * using text slots 1, 2 and 3 for the resolved index and selected key. The alert is stored in
 * DialogRefreshTask.dialog so that the refresh task can widen it. This one object handles both
 * buttons.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solsatra.android2d.iap.billings.BillingManager;

/**
 * The billing's own confirmation (flow 7): OK sends the kept purchase through the billing, Later
 * goes back to the shop (state 10).
 */
final class BillingDialogTask implements Runnable, DialogInterface.OnClickListener {
	private final BillingManager billing;

	BillingDialogTask(BillingManager billing) {
		this.billing = billing;
	}

	@Override
	public void run() {
		int index = IapManager.getResolvedIndex();
		String key = IapManager.getSelectedKey();
		DialogRefreshTask.dialog = new AlertDialog.Builder(IapManager.getActivity())
				.setMessage(IapManager.getDialogText(index, key, 1))
				.setPositiveButton(IapManager.getDialogText(index, key, 2), this)
				.setNegativeButton(IapManager.getDialogText(index, key, 3), this)
				.setCancelable(false).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ajk is set to 2 before the branch, so both buttons leave it the same.
		javax.microedition.midlet.c.ajk = 2;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			billing.startPurchase(billing.readConfig());
		} else {
			IapManager.setResult(10);
		}
	}
}
