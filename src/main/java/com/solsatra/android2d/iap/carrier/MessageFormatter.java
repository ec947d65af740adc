/*
 * Formats purchase messages per carrier and language from a table loaded out of an asset of
 * key;value lines. getMessage first settles the language and carrier overrides for a text id. It
 * then finds the row of text keys for that carrier and language, with fallbacks, and takes the key
 * at the text id. Finally it fills that template with the profile's price fields.
 * resolveOperatorId derives the carrier id that keys these rows from a profile's country, channel
 * and label. loadMessages must fill the table first; without it every lookup returns an empty
 * string.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

import java.util.Hashtable;
import java.util.Locale;

public final class MessageFormatter {
	/**
	 * Holds two kinds of entries from the same file: rows keyed carrier_LANGUAGE whose value is a
	 * semicolon-separated list of text keys, and text keys that map to templates. Later loads
	 * overwrite equal keys; the table is not cleared.
	 */
	private static Hashtable<String, String> messageTable = new Hashtable<>();

	public static void loadMessages(boolean useSelectedProfile) {
		byte[] data;
		if ((data = IapUtils.readAsset(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_EmbeddedFlowTextPath)))) != null) {
			String[] lines;
			if ((lines = new String(data).split("\n")) != null) {
				for (int i = 0; i < lines.length; ++i) {
					int separator;
					// Splits at the first semicolon only, so a value keeps any further semicolons,
					// which getMessage later splits into key lists.
					if ((separator = lines[i].indexOf(';')) != -1) {
						messageTable.put(new String(lines[i].substring(0, separator)), new String(lines[i].substring(separator + 1)));
					}
				}
			}
		}

		if (useSelectedProfile) {
			Profile profile;
			if ((profile = ProfileManager.getPrimaryProfile()) != null) {
				int carrierId = profile.carrierId;
			}
		} else {
			Profile profile;
			if ((profile = Catalog.getProfile(0)) != null) {
				int carrierId = profile.carrierId;
			}
		}
	}

	public static String getMessage(Profile profile, int text_id) {
		// Uses the configured cash item as the default item id.
		return getMessage(profile, text_id, IapUtils.getConfigString(R.string.k_ItemCash));
	}

	public static String getMessage(Profile profile, int text_id, String itemId) {
		// Uses the app's current language as the default.
		return getMessage(profile, text_id, itemId, IapManager.getLanguage());
	}

	public static String getMessage(Profile profile, int text_id, String itemId, String language) {
		String formated_string;
		// Runs at most twice: a missing template for text 6 retries once as text 1, and every
		// other path returns inside the loop. It is skipped entirely when the table or profile is
		// null.
		while ((messageTable != null) && (profile != null)) {
			// Arabic falls back to English for text ids 0 to 3, 6 and 7.
			if (language.equalsIgnoreCase("AR") && ((text_id == 1) || (text_id == 2) || (text_id == 3) || (text_id == 0) || (text_id == 6) || (text_id == 7))) {
				language = "EN";
			}

			// Checked after the Arabic rule, so ARM with text 0 ends as AR and is not moved on to
			// EN.
			if (language.equalsIgnoreCase("ARM") && (text_id == 0)) {
				language = "AR";
			}

			int carrier_id = profile.carrierId;
			// A carrier 18 profile with an amount of 50 or less, such as 49.0, uses carrier 8's
			// texts 1 and 6.
			if ((carrier_id == 18) && (profile.amount <= 50.0F) && ((text_id == 1) || (text_id == 6))) {
				carrier_id = 8;
			}

			String textLanguage;
			// Carriers 20 and 27 force Polish and Thai respectively for texts 1, 2, 3, 6 and 7,
			// whatever the requested language.
			if ((carrier_id == 20) && ((text_id == 1) || (text_id == 2) || (text_id == 3) || (text_id == 6) || (text_id == 7))) {
				textLanguage = "PL";
			} else {
				textLanguage = language;
			}

			if ((carrier_id == 27) && ((text_id == 1) || (text_id == 2) || (text_id == 3) || (text_id == 6) || (text_id == 7))) {
				textLanguage = "TH";
			}

			String charge_type = "";
			// Lowercased once here; every price lookup below uses the lowercase id.
			itemId = itemId.toLowerCase();
			// The default label is the price value and price label joined by a space. A localized
			// price in the text language replaces it when the item uses one.
			String priceLabel = IapEvents.getPriceValue(profile, itemId) + " " + IapEvents.getPriceLabel(profile, itemId);
			if (IapEvents.useLocalizedPrice(itemId)) {
				priceLabel = IapEvents.getLocalizedPrice(itemId, 0, textLanguage);
			}

			// From here on, language is the uppercase text language, used both for the table key
			// and for the localized amount.
			language = textLanguage.toUpperCase();
			// Fall back to English, then to the default carrier 8
			String textIds = messageTable.get(carrier_id + "_" + language);
			// For example, carrier 20 asking French text 2 looks up 20_PL, then 20_EN, 8_PL and
			// 8_EN; if none exists, the result is an empty string.
			if (textIds == null) {
				textIds = messageTable.get(carrier_id + "_EN");
				if (textIds == null) {
					textIds = messageTable.get("8_" + language);
					if (textIds == null) {
						textIds = messageTable.get("8_EN");
						if (textIds == null) {
							return "";
						}
					}
				}
			}

			String[] textKeys = textIds.split(";");
			// text_id indexes the key list, so a row with fewer entries gives an empty string.
			if (text_id >= textKeys.length) {
				formated_string = "";
				return formated_string;
			}

			String template = messageTable.get(textKeys[text_id]);
			if (template != null) {
				if (template == null) {
					formated_string = "";
				} else {
					if (carrier_id == 6) {
						// Carrier 6 charge type is 2 above an amount of 5 and 1 otherwise, so 5.0
						// gives 1.
						charge_type = profile.amount > 5.0F ? "2" : "1";
					}

					String currency = profile.currency;
					// numericCode must parse as an int; otherwise NumberFormatException reaches
					// the caller.
					String amountVal = IapEvents.getLocalizedPrice(itemId, Integer.parseInt(profile.numericCode), language);
					// Carrier 27 puts a space before the amount, and for Arabic apps it takes the
					// English localized price.
					if (carrier_id == 27) {
						if (IapEvents.useLocalizedPrice(itemId)) {
							String appLanguage = IapManager.getLanguage().toLowerCase(Locale.US);
							String priceLanguage = appLanguage.equals("ar") ? "en" : appLanguage;
							amountVal = " " + IapEvents.getLocalizedPrice(itemId, Integer.parseInt(profile.numericCode), priceLanguage);
						} else {
							amountVal = " " + IapEvents.getPriceLabel(profile, itemId);
						}
					}

					String priceValue = Long.toString(IapEvents.getPriceValue(profile, itemId));
					// The template arguments are, in array order: currency, price label, charge
					// type, price text, amount and price value.
					formated_string = IapUtils.formatString(template, new String[] {currency, priceLabel, charge_type, profile.priceText, amountVal, priceValue});
					if ((text_id == 1) || (text_id == 6)) {
						// Texts 1 and 6 drop every pipe character.
						formated_string = formated_string.replace("|", "");
					}

					// Literal backslash-n sequences become real line breaks, except in text 1 for
					// subtype 17 profiles.
					if ((text_id != 1) || (profile.subType != 17)) {
						formated_string = formated_string.replace("\\n", System.getProperty("line.separator"));
					}
				}

				return formated_string;
			}

			if (text_id != 6) {
				formated_string = "";
				return formated_string;
			}

			// No text for id 6: retry with the text of id 1
			text_id = 1;
		}

		// Reached only when the table or the profile is null.
		formated_string = "";
		return formated_string;
	}

	/**
	 * Matches the dialCode:isoCode pair and lowercase label substrings in a fixed order; the first
	 * match wins. It returns 8 when nothing matches, and also when a null field makes the lookup
	 * throw.
	 */
	public static int resolveOperatorId(Profile profile) {
		try {
			String label = profile.label.toLowerCase();
			String id = profile.country.dialCode + ":" + profile.country.isoCode;
			// Open market labels are checked first, so an open market 33:FR profile gets 6 before
			// the HTTP check for 39 is reached.
			if (label.indexOf("open market") != -1) {
				if (id.equals("90:TR")) {
					return 3;
				}

				if (id.equals("33:FR")) {
					return 6;
				}

				if (id.equals("420:CZ")) {
					return 38;
				}

				if (id.equals("359:BG")) {
					return 28;
				}

				if (id.equals("381:RS")) {
					return 29;
				}

				if (id.equals("40:RO")) {
					return 30;
				}

				if (id.equals("36:HU")) {
					return 31;
				}

				if (id.equals("421:SK")) {
					return 32;
				}

				if (id.equals("387:BA")) {
					return 33;
				}

				if (id.equals("385:HR")) {
					return 34;
				}

				if (id.equals("386:SI")) {
					return 35;
				}

				if (id.equals("380:UA")) {
					return 36;
				}
			}

			// The checks from here on apply to any label.
			if (id.equals("48:PL")) {
				return 20;
			}

			if (id.equals("62:ID")) {
				return label.indexOf("telkomsel") != -1 ? 11 : 24;
			}

			if (id.equals("61:AU") && label.indexOf("vodafone") != -1) {
				return 16;
			}

			if (id.equals("55:BR")) {
				return 15;
			}

			if (id.equals("46:SE")) {
				return 18;
			}

			if (id.equals("94:LK")) {
				return 22;
			}

			if (id.equals("7:RU") && label.indexOf("beeline") != -1) {
				return 23;
			}

			if (id.equals("7:RU") && label.indexOf("megafon") != -1) {
				return 23;
			}

			if (id.equals("7:RU") && label.indexOf("mts") != -1) {
				return 23;
			}

			if (id.equals("7:RU") && label.indexOf("tele2") != -1) {
				return 23;
			}

			// An open market 420:CZ profile has already returned 38 above, so only other labels
			// get here.
			if (id.equals("420:CZ") && label.indexOf("t-mobile") != -1) {
				return 19;
			}

			if (id.equals("59:DT") && label.indexOf("orange") != -1) {
				return 25;
			}

			if (id.equals("44:GB") && label.indexOf("orange") != -1) {
				return 26;
			}

			if (id.equals("44:GB") && label.indexOf("t-mobile") != -1) {
				return 26;
			}

			// The channel is compared case-sensitively here and below, so only an exact SMS or
			// HTTP matches.
			if (profile.channel.equals("SMS")) {
				if (id.equals("49:DE") || id.equals("43:AT")) {
					return 2;
				}

				if (id.equals("45:DK")) {
					return 4;
				}

				if (id.equals("91:IN")) {
					return 7;
				}

				if (id.equals("34:ES")) {
					return 0;
				}

				if (id.equals("44:GB") || id.equals("353:IE")) {
					return 10;
				}

				if (id.equals("58:VE")) {
					return 12;
				}

				if (id.equals("389:MK")) {
					return 21;
				}

				if (id.equals("66:TH")) {
					return 27;
				}
			}

			// For Spanish HTTP profiles, subtype 17 wins over the label checks; with no label
			// match the code goes on to the later checks and then the default.
			if (id.equals("34:ES") && profile.channel.equals("HTTP")) {
				if (profile.subType == 17) {
					return 17;
				}

				if (label.indexOf("movistar") != -1) {
					return 13;
				}

				if (label.indexOf("vodafone") != -1) {
					return 9;
				}
			}

			if (id.equals("961:LB")) {
				return 37;
			}

			if (id.equals("33:FR") && profile.channel.equals("HTTP") && label.indexOf("http bouygues fr") != -1) {
				return 39;
			}
		} catch (Exception e) {
		}

		return 8;
	}
}
