/*
 * Shows the shared PurchaseFlags dialog; ShowDialogThread posts this task to the UI thread.
 */
package com.solsatra.android2d.iap.carrier;

final class ShowDialogTask extends Thread {
	ShowDialogTask(ShowDialogThread thread) {}

	@Override
	public final void run() {
		PurchaseFlags.dialog.show();
	}
}
