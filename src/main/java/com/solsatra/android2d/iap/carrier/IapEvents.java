package com.solsatra.android2d.iap.carrier;

import com.solsatra.android2d.iap.IapManager;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * The prices that carrier texts show, taken from the pack being bought (the selected one, else
 * the first of its type).
 */
final class IapEvents {
	private static int pack() {
		return Math.max(0, IapManager.getResolvedIndex());
	}

	/** How much of the game's currency the pack gives. */
	static long getPriceValue(Profile profile, String type) {
		return IapManager.getItemAmount(pack(), type);
	}

	static String getPriceLabel(Profile profile, String type) {
		return IapManager.getItemName(pack(), type);
	}

	/** Whether the catalogue prices packs of the type. */
	static boolean useLocalizedPrice(String type) {
		return IapManager.getPriceFloat(pack(), type) >= 0.0F;
	}

	/**
	 * The pack's price written for the language, in the currency of the ISO 4217 numeric code (the
	 * pack's own currency for 0 or an unknown code).
	 */
	static String getLocalizedPrice(String type, int numericCode, String language) {
		NumberFormat format = NumberFormat.getCurrencyInstance(new Locale(language.toLowerCase(Locale.US)));
		try {
			format.setCurrency(Currency.getInstance(IapManager.getItemCurrencyCode(pack(), type)));
		} catch (Exception e) {
		}
		for (Currency currency : Currency.getAvailableCurrencies()) {
			if (numericCode != 0 && currency.getNumericCode() == numericCode) {
				format.setCurrency(currency);
			}
		}
		return format.format(IapManager.getPriceFloat(pack(), type));
	}
}
