package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The back key closes an IAP alert as its button does. */
final class AlertKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			new AlertClickListener().onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		return true;
	}
}
