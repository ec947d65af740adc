/*
 * A Dialog whose back key can be turned off and whose key listener is attached when the dialog is
 * created.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public final class CustomDialog extends Dialog {
	boolean cancelable = true;
	DialogInterface.OnKeyListener keyListener = null;

	public CustomDialog(Context context, int style) {
		super(context, style);
	}

	@Override
	public final void onBackPressed() {
		if (this.cancelable)
			super.onBackPressed();
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Applied only in onCreate, so keyListener must be set before the dialog is first shown.
		if (this.keyListener != null)
			setOnKeyListener(this.keyListener);
	}
}
