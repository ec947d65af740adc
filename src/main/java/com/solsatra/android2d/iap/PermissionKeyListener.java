package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps the permission dialog up on the back key: only its buttons close it. */
final class PermissionKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
