/*
 * Builds the country and operator selection dialog and stores it, with its two spinners, in static
 * fields of PurchaseFlags so that the listener classes can reach them. The run method only
 * constructs and wires the dialog. ShowDialogTask later calls show on the same static dialog. The
 * country spinner is filled first, and its listener refills the operator spinner whenever a
 * country is picked.
 */
package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

final class AutoDetectDialogThread extends Thread
{

	@Override
	public final void run()
	{

		PurchaseFlags.dialog = new Dialog(IapManager.getActivity());
		PurchaseFlags.dialog.setContentView(R.layout.iap_layout_autodetect_country);
		PurchaseFlags.dialog.setTitle(IapUtils.getConfigString(R.string.cs_title));
		// Not cancelable, so the dialog closes only through the OK, Cancel and back-key handlers,
		// and each of them resets PurchaseFlags.dialogOpen.
		PurchaseFlags.dialog.setCancelable(false);

		((TextView)PurchaseFlags.dialog.findViewById(R.id.tvCountry)).setText(IapUtils.getConfigString(R.string.cs_label_country));
		((TextView)PurchaseFlags.dialog.findViewById(R.id.tvOperator)).setText(IapUtils.getConfigString(R.string.cs_label_operator));

		PurchaseFlags.countrySpinner = (Spinner)PurchaseFlags.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
		PurchaseFlags.populateSpinner(PurchaseFlags.countrySpinner, PurchaseFlags.getCountryList());
		String country;
		// Restores an earlier choice; a saved country that is not in the list gives index -1.
		if((country = PurchaseFlags.getSelectedCountry()) != null)
		{
			PurchaseFlags.countrySpinner.setSelection(PurchaseFlags.getCountryList().indexOf(country));
		}
		PurchaseFlags.countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		
		// CountrySelectListener checks this field for null because it is assigned after that
		// listener is attached.
		PurchaseFlags.operatorSpinner = (Spinner)PurchaseFlags.dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator);
		PurchaseFlags.populateSpinner(PurchaseFlags.operatorSpinner, PurchaseFlags.getOperatorList());
		PurchaseFlags.operatorSpinner.setOnItemSelectedListener(new OperatorSelectListener(this));
		
		Button okButton = (Button)PurchaseFlags.dialog.findViewById(R.id.cs_btn_autodetect_country_ok);
		okButton.setText(IapUtils.getConfigString(R.string.cs_btn_ok));
		okButton.setOnClickListener(new OkClickListener(this));
		Button cancelButton = (Button)PurchaseFlags.dialog.findViewById(R.id.cs_btn_autodetect_country_cancel);
		cancelButton.setText(IapUtils.getConfigString(R.string.cs_btn_cancel));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		// Handles the back-key release that the non-cancelable dialog would not act on.
		PurchaseFlags.dialog.setOnKeyListener(new BackKeyListener(this));
	}
}
