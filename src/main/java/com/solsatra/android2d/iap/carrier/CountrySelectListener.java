/*
 * Keeps the operator spinner in step with the chosen country.
 */
package com.solsatra.android2d.iap.carrier;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
	CountrySelectListener(AutoDetectDialogThread thread) {}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Reads the spinner's own selected item rather than the position argument.
		PurchaseFlags.setCountry(PurchaseFlags.countrySpinner.getSelectedItem().toString());
		// Null until AutoDetectDialogThread assigns it, which happens after this listener is
		// attached.
		if (PurchaseFlags.operatorSpinner != null) {
			PurchaseFlags.populateSpinner(PurchaseFlags.operatorSpinner, PurchaseFlags.getOperatorList());
			// Goes back to the first entry because the old index may not exist in the refilled
			// list.
			PurchaseFlags.operatorSpinner.setSelection(0);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
