/*
 * Attached to the operator spinner but reacts to nothing; the operator is read only when OK is
 * pressed.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;
import android.widget.AdapterView;

final class OperatorSelectListener implements AdapterView.OnItemSelectedListener
{

	OperatorSelectListener(AutoDetectDialogThread thread)
	{
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
