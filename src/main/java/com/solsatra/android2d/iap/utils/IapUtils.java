package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.util.Log;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Static helpers of the IAP code: its context, settings, assets, ids, the purchase token and the
 * small parsers.
 */
public final class IapUtils {
	private static Context context;
	private static final Random random = new Random();

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	/** A setting of the IAP code (a string resource). */
	public static String getConfigString(int id) {
		return context.getString(id);
	}

	/** An app property (the settings file that ships with the app), or null when it is not set. */
	public static String getJadProperty(String name) {
		return javax.microedition.midlet.c.b(context, name);
	}

	/** The bytes of an asset, or null when there is none. */
	public static byte[] readAsset(String path) {
		if (path == null) {
			return null;
		}
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static void logResource(String path) {
		Log.d("IAP", "loaded " + path);
	}

	/** The key of one layer of the keys file: the product id and the layer's number. */
	public static String deriveKey(String productId, int variant) {
		return productId + "#" + variant;
	}

	public static String getDeviceId() {
		return android.support.v4.a.a_2.c();
	}

	/** A new purchase token: four letters or digits. */
	public static String generateToken() {
		String symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		char[] token = new char[4];
		for (int i = 0; i < token.length; i++) {
			token[i] = symbols.charAt(random.nextInt(symbols.length()));
		}
		return new String(token);
	}

	/**
	 * Whether a code confirms the purchase made with this token: the billing server answers a paid
	 * purchase with a five-digit code made from the token and the salt key.
	 */
	public static boolean verifyToken(String code, String token) {
		String salt = IapManager.getDecodedKey(getConfigString(R.string.k_SaltKey));
		if (salt == null || token == null) {
			return false;
		}
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((token + salt).getBytes("UTF-8"));
			int expected = ((d[0] & 0x7f) << 24 | (d[1] & 255) << 16 | (d[2] & 255) << 8 | d[3] & 255) % 100000;
			return parseNumber(code) == expected;
		} catch (Exception e) {
			return false;
		}
	}

	public static String encode(String text) {
		return CryptoUtil.encodeBytes(text.getBytes());
	}

	/** 0 for text that is no number. */
	public static float parseFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0.0F;
		}
	}

	/** 0 for text that is no whole number. */
	public static long parseAmount(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static double parseDecimal(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}

	/** The value of a text of one to nine digits, else -1. */
	public static int parseNumber(String text) {
		return text != null && text.matches("[0-9]{1,9}") ? Integer.parseInt(text) : -1;
	}

	/** Whether two codes are the same number. */
	public static boolean matches(String code, String expected) {
		return parseNumber(code) != -1 && parseNumber(code) == parseNumber(expected);
	}

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	/** The game and language parameters that the beta limit-validation URL takes. */
	public static String getQueryParams() {
		return "game=" + IapManager.getGameCode() + "&lang=" + IapManager.getLanguage();
	}

	/** What is kept of a billing reply: the text, encoded. */
	public static String parseMessage(String body) {
		return encode(body.trim());
	}

	/** The template with each "{i}" replaced by args[i]. */
	public static String formatString(String template, String[] args) {
		for (int i = 0; i < args.length; i++) {
			template = template.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return template;
	}

	/**
	 * Where the operator's part of an MCC+MNC code begins (3, after the country's three digits);
	 * -1 when the text is no such code, as when there is no SIM.
	 */
	public static int findCarrierIndex(String mccMnc) {
		return mccMnc != null && mccMnc.matches("[0-9]{5,6}") ? 3 : -1;
	}
}
