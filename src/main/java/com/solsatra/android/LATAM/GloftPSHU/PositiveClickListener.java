/*
 * Passes a positive button view click to the builder's positiveListener with the dialog and -1,
 * the value of DialogInterface.BUTTON_POSITIVE.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

	private DialogBuilder builder;
	private CustomDialog dialog;

	PositiveClickListener(DialogBuilder builder, CustomDialog dialog) {
		super();
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.builder.positiveListener.onClick(this.dialog, -1);
	}
}
