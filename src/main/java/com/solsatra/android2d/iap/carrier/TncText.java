/*
 * Loads terms-and-conditions texts from an asset of key;value lines into a static table and
 * returns the text for a profile. getTncText builds a key from the product id, purchase method and
 * language, and falls back to English and then to product 0. It then fills in the profile's
 * support number.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.util.Hashtable;
import java.util.Locale;

public final class TncText {
	private static Hashtable<String, String> tncTable = new Hashtable<>();

	public static String getTncText(Profile profile) {
		String language = IapManager.getLanguage().toLowerCase(Locale.US);
		String supportNumber = profile.supportNumber;
		// Any channel other than http, in any letter case, counts as psms.
		String purchaseMethod = profile.channel.equalsIgnoreCase("http") ? "http" : "psms";
		String key;
		// Arabic uses the English texts. Product 5 over SMS in French tries 5_tnc_psms_fr,
		// 5_tnc_psms_en, 0_tnc_psms_fr and then 0_tnc_psms_en.
		if (!tncTable.containsKey(key = profile.productId + "_tnc_" + purchaseMethod + "_" + (language = language.equals("ar") ? "en" : language))) {
			key = profile.productId + "_tnc_" + purchaseMethod + "_en";
			if (!tncTable.containsKey(key)) {
				key = "0_tnc_" + purchaseMethod + "_" + language;
				if (!tncTable.containsKey(key)) {
					key = "0_tnc_" + purchaseMethod + "_en";
				}
			}
		}

		String tncString = tncTable.get(key);
		// Null when even the last fallback key is missing; literal backslash-n becomes a line
		// separator.
		return tncString != null ? tncString.replace("<support_number>", supportNumber).replace("\\n", System.getProperty("line.separator")) : null;
	}

	public static void loadTnc() {
		byte[] data;
		if ((data = IapUtils.readAsset(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_EmbeddedTNCPath)))) != null) {
			String content;
			if (!(content = new String(data)).equals("")) {
				String[] lines = content.split("\n");
				// Cleared only after a non-empty read, so a missing or empty asset keeps the
				// previous texts.
				TncText.tncTable.clear();

				for (int lineIdx = 0; lineIdx < lines.length; ++lineIdx) {
					String line = lines[lineIdx];
					// Splits at the first semicolon; lines without one are skipped, and later
					// duplicate keys overwrite earlier ones.
					int semicolonIdx = line.indexOf(";");
					if (semicolonIdx == -1) {
						continue;
					}
					String key = line.substring(0, semicolonIdx);
					String value = line.substring(semicolonIdx + 1);
					TncText.tncTable.put(key, value);
				}
			}
		}
	}
}
