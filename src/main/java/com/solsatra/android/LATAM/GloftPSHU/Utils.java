package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The wrapper's helpers: its log, its one preference store (the app's preferences file, named after
 * the package), the embedded try-and-buy lists, the profile feed parsers and the unlock checks.
 */
public final class Utils {

	public static final String purchasedKeyPrefix = "PREFERENCES_IGP_BOUGHT_";
	public static final String urlKeyPrefix = "PREFERENCES_IGP_URL_";
	/** The keys of the IGP page being looked at (set by SMS). */
	public static String purchasedKey = purchasedKeyPrefix;
	public static String urlKey = urlKeyPrefix;

	public static void log(String message) {
		Log.d("SMS", message);
	}

	public static void printStackTrace(Exception e) {
		Log.w("SMS", e);
	}

	public static Context getContext() {
		return GameWrapper.getContext();
	}

	private static SharedPreferences prefs() {
		return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
	}

	public static boolean isPropertySet(String key) {
		return prefs().contains(key);
	}

	public static boolean getPropertyBool(String key) {
		return prefs().getBoolean(key, false);
	}

	public static String getPropertyString(String key) {
		return prefs().getString(key, null);
	}

	/** Saves a String, Boolean, Long or Integer value. */
	public static void savePreference(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/** True once the game of the given IGP key was bought, that is, its unlock message came in. */
	public static boolean isPurchased(String key) {
		return getPropertyBool(key);
	}

	/**
	 * The SMS server's unlock reply carries the unlock text of the current profile (field 9) and
	 * the id of the device that sent the order.
	 */
	public static boolean isUnlockMessage(String message) {
		SMSProfile profile = GameState.profileManager == null ? null : GameState.profileManager.getCurrentProfile();
		if (message == null || profile == null || SmsProfileManager.isEmptyString(profile.getProperty(SMSProfile.UNLOCK_TEXT))
				|| SmsProfileManager.isEmptyString(GameState.deviceId)) {
			return false;
		}
		return message.contains(profile.getProperty(SMSProfile.UNLOCK_TEXT)) && message.contains(GameState.deviceId);
	}

	/**
	 * Reads an embedded list (an asset of that name) and splits it at delim; null when it is
	 * missing.
	 */
	public static String[] strArrFromRMS(String name, String encoding, String delim) {
		try {
			InputStream in = getContext().getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), encoding).replace("\r", "").trim().split(delim);
		} catch (Exception e) {
			return null;
		}
	}

	/** The profile feed holds one profile line, in the form of the embedded lists. */
	public static SMSProfile parseProfileFeed(String feed) {
		return SMSProfile.parse(feed.trim().split("\n")[0]);
	}

	/** A promo feed holds the standard profile's line, then the promo profile's line if there is one. */
	public static SMSProfile parseFeedProfile(String feed, boolean promo) {
		String[] lines = feed.trim().split("\n");
		int line = promo ? 1 : 0;
		return line < lines.length ? SMSProfile.parse(lines[line]) : null;
	}

	/** The DIGP feed is a profile feed whose line carries all 17 fields. */
	public static SMSProfile parseDigpFeed(String feed) {
		return parseProfileFeed(feed);
	}
}
