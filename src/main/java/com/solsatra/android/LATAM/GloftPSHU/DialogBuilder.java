/*
 * A plain holder for dialog text, button labels and listeners; PositiveClickListener and
 * NegativeClickListener read its listener fields when a button view is clicked.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
	String title;
	String message;
	String positiveText;
	DialogInterface.OnClickListener positiveListener;
	String negativeText;
	DialogInterface.OnClickListener negativeListener;
	boolean cancelable = true;
	DialogInterface.OnKeyListener keyListener = null;
	Context context;

	public DialogBuilder(Context context) {
		super();
		this.context = context;
	}
}
