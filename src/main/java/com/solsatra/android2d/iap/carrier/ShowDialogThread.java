/*
 * Posts a ShowDialogTask to the activity's UI thread, where the dialog must be shown.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.IapManager;

final class ShowDialogThread extends Thread {
	@Override
	public final void run() {
		IapManager.getActivity().runOnUiThread(new ShowDialogTask(this));
	}
}
