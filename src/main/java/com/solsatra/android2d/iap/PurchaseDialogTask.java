/*
 * Builds a titleless, non-cancelable dialog from the pack's confirmation layout and keeps it in
 * DialogRefreshTask.dialog. Its texts come from IapManager's dialog slots 0 and 5 and from the
 * pack's billing texts. This one object listens to both buttons, and the index, key and time kept
 * from construction are passed on to IapManager.startPurchaseThread on OK.
 */
package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.billings.BillingManager;
import com.solsatra.android2d.iap.utils.ProductItem;

/**
 * Shows the confirmation of a purchase in the layout that suits its pack. OK starts the purchase;
 * Later goes back to the shop (state 10).
 */
final class PurchaseDialogTask implements Runnable, View.OnClickListener {
	private final int index;
	private final String key;
	private final long time;

	PurchaseDialogTask(int index, String key, long time) {
		this.index = index;
		this.key = key;
		this.time = time;
	}

	/**
	 * A layout may lack some of these views, so a missing id is skipped, and a null text shows as
	 * empty.
	 */
	private void setText(int id, String text) {
		TextView view = (TextView) DialogRefreshTask.dialog.findViewById(id);
		if (view != null) {
			view.setText(text == null ? "" : text);
		}
	}

	@Override
	public void run() {
		// The catalogue is looked up by the lower-cased key, and index picks the pack within that
		// list, so it must be in range for that key's items.
		ProductItem item = IapManager.getCatalog().getItems(key.toLowerCase()).get(index);
		BillingManager billing = item.getBilling();
		Dialog dialog = new Dialog(IapManager.getActivity());
		DialogRefreshTask.dialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(IapManager.getConfirmationLayout(item));
		dialog.setCancelable(false);
		setText(R.id.iap_tv_title, IapManager.getDialogText(index, key, 0));
		setText(R.id.iap_tv_confirm, billing.getText("purchase_confirm"));
		setText(R.id.iap_tv_legal, IapManager.getDialogText(index, key, 5));
		setText(R.id.iap_tv_below_buttons, billing.getText("purchase_confirm_below_buttons"));
		setText(R.id.iap_btn_ok, billing.getText("ok"));
		setText(R.id.iap_btn_later, billing.getText("later"));
		dialog.findViewById(R.id.iap_btn_ok).setOnClickListener(this);
		dialog.findViewById(R.id.iap_btn_later).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// The dialog is dismissed through the shared field, so it must still hold this task's
		// dialog when a button is clicked.
		DialogRefreshTask.dialog.dismiss();
		javax.microedition.midlet.c.ajk = 2;
		if (view.getId() == R.id.iap_btn_ok) {
			IapManager.startPurchaseThread(index, key, time);
		} else {
			IapManager.setResult(10);
		}
	}
}
