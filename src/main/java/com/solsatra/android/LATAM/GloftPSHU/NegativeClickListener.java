/*
 * Passes a negative button view click to the builder's negativeListener with the dialog and -2,
 * the value of DialogInterface.BUTTON_NEGATIVE.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

	private DialogBuilder builder;
	private CustomDialog dialog;

	NegativeClickListener(DialogBuilder builder, CustomDialog dialog) {
		super();
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.builder.negativeListener.onClick(this.dialog, -2);
	}
}
