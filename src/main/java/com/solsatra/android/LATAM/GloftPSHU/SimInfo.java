package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM card as the telephony service reports it.
 */
public final class SimInfo {
	private final TelephonyManager telephony =
			(TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

	/** TelephonyManager's SIM state: 0 unknown, 1 absent, 5 ready. */
	public int getSimState() {
		return telephony.getSimState();
	}

	/** The SIM operator's MCC followed by its MNC; "" when there is none. */
	public String getOperator() {
		String operator = telephony.getSimOperator();
		return operator == null ? "" : operator;
	}
}
