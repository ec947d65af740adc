package com.solsatra.android2d.iap.utils;

import android.content.SharedPreferences;

import com.solsatra.android2d.iap.IapEvents;

/**
 * The IAP state that outlives the game: one preferences file, whose keys are PREF_KEYS; a slot is
 * an index into them.
 */
public final class PrefsStore {
	public static final String[] PREF_KEYS = IapEvents.PREF_KEYS;

	private static SharedPreferences prefs() {
		return IapUtils.getContext().getSharedPreferences("IAP", 0);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** Null when the key is unset. */
	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static void setValue(String value, int slot) {
		putString(PREF_KEYS[slot], value);
	}

	/** "" when the slot is unset. */
	public static String getValue(int slot) {
		String value = getString(PREF_KEYS[slot]);
		return value == null ? "" : value;
	}

	/** An SMS purchase was sent and waits for its reply. */
	public static boolean hasPendingPurchase() {
		return "1".equals(getString(PREF_KEYS[0]));
	}

	/** A billing flow was started and has not been reset. */
	public static boolean hasPendingBilling() {
		return "1".equals(getString(PREF_KEYS[4]));
	}

	/** The SMS reply confirmed the purchase. */
	public static boolean hasSmsPending() {
		return "1".equals(getString(PREF_KEYS[5]));
	}

	/** Without a context there is no store to keep a purchase in. */
	public static boolean isOffline() {
		return IapUtils.getContext() == null;
	}

	public static String getUserToken() {
		return getValue(1);
	}

	public static int getSelectedIndex() {
		return IapUtils.parseNumber(getValue(2));
	}

	/** The money spent so far: slot 7 holds it before its '_'; null when nothing was spent. */
	public static String getTotalMoney() {
		String total = getString(PREF_KEYS[7]);
		return total == null ? null : total.split("_", -1)[0];
	}

	public static void setPendingToken(String token) {
		setValue(token, 11);
	}

	public static void setPendingResponse(String response) {
		setValue(response, 12);
	}

	/** The code that a pending purchase expects in its reply. */
	public static String getExpectedCode() {
		return getValue(11);
	}

	/** The id of the last purchase made on the billing's web page ("0" when none). */
	public static String getOrderNumber() {
		return getValue(18).equals("") ? "0" : getValue(18);
	}

	public static void storePurchaseId(String id) {
		setValue(id, 18);
	}

	/** How many purchase SMS were sent. */
	public static int getCounter() {
		return Math.max(0, IapUtils.parseNumber(getValue(17)));
	}

	public static void updateCounter() {
		setValue(String.valueOf(getCounter() + 1), 17);
	}
}
