package com.solsatra.android2d.iap.carrier;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier choice: read off the SIM, kept from an earlier choice, or made in the
 * country/operator dialog, whose views and state live here.
 */
public final class PurchaseFlags {
	static Dialog dialog;
	static Spinner countrySpinner;
	static Spinner operatorSpinner;
	static boolean dialogOpen = false;
	private static String operator;

	/**
	 * Whether the carrier is known: read off the SIM's MCC/MNC, else the choice kept from the
	 * dialog.
	 */
	public static boolean detect() {
		ProfileManager profiles = ProfileManager.getInstance();
		if (profiles.detectCarrier() || profiles.getProfiles().isEmpty()) {
			return true;
		}
		String country = PrefsStore.getValue(41);
		return country.length() > 0 && profiles.selectCountry(country)
				&& profiles.selectOperator(PrefsStore.getValue(42));
	}

	/** Opens the country/operator dialog, once while it is open. */
	public static void showDialog() {
		if (!dialogOpen) {
			dialogOpen = true;
			IapManager.getActivity().runOnUiThread(new AutoDetectDialogThread());
			new ShowDialogThread().start();
		}
	}

	static void populateSpinner(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
				android.R.layout.simple_spinner_item, new ArrayList<>(items));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/** All the profiles' countries. */
	static ArrayList<String> getCountryList() {
		ProfileManager profiles = ProfileManager.getInstance();
		if (profiles.getCountries().isEmpty()) {
			String country = profiles.getSelectedCountry();
			profiles.selectCountry(null);
			profiles.setSelectedCountry(country);
		}
		return profiles.getCountries();
	}

	/** The operators of the chosen country. */
	static ArrayList<String> getOperatorList() {
		return ProfileManager.getInstance().getOperators();
	}

	static String getSelectedCountry() {
		return ProfileManager.getInstance().getSelectedCountry();
	}

	static void setCountry(String country) {
		ProfileManager.getInstance().selectCountry(country);
	}

	static void setOperator(String name) {
		operator = name;
	}

	/** Takes the operator's profiles; throws when it has none. */
	static void confirmOperator() {
		if (!ProfileManager.getInstance().selectOperator(operator)) {
			throw new IllegalStateException("no profile for " + operator);
		}
	}

	/** Ends the choice; a kept one is used again when the SIM can't tell the carrier. */
	static void finishSelection(boolean keep) {
		if (keep) {
			PrefsStore.setValue(getSelectedCountry(), 41);
			PrefsStore.setValue(operator, 42);
		}
	}
}
