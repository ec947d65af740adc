package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * How one request is made (its timeout and content type), and the device's ids that requests and
 * the SMS order carry ("null" when an id can't be read).
 */
public final class RequestConfig {
	final int timeout;
	final int mode;
	private static String deviceId = "null";
	private static String secondaryId = "null";

	public RequestConfig() {
		this(0, 0);
	}

	/** timeout in milliseconds (0: 15 s); mode 1 sends form data, any other the IAP content type. */
	public RequestConfig(int timeout, int mode) {
		this.timeout = timeout > 0 ? timeout : 15000;
		this.mode = mode;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) IapUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Reads the device's ids once: the phone's IMEI where it may be read, and the Android id. */
	public static void init() {
		try {
			deviceId = String.valueOf(telephony().getImei());
		} catch (Exception e) {
			deviceId = "null";
		}
		secondaryId = String.valueOf(Settings.Secure.getString(IapUtils.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getSecondaryId() {
		return secondaryId;
	}

	/** The SIM operator's MCC and MNC ("21407"), or "" without a SIM. */
	public static String getCarrierCode() {
		String code = telephony().getSimOperator();
		return code == null ? "" : code;
	}
}
