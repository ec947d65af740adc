package com.solsatra.android.LATAM.GloftPSHU;

/**
 * One try-and-buy price profile: the fields of one line of the profile lists, each ended by ';'.
 * 0 id, 1 carrier name, 2 scoring command(MCC:MNC[:min:max]) (kept as command, MCC, MNC, min, max),
 * 3 profile code (the MCC+MNC codes it serves, '|'-separated, "0" for any), 4 formatted price,
 * 5 "1" when taxes are added, 6 channel (non-empty for premium SMS), 7 SMS number, 8 SMS text,
 * 9 the unlock text of the server's reply, 14 texts [code]tnc||buy||cancel; the DIGP lines carry
 * 17 fields.
 */
public final class SMSProfile {
	public static final int TOTAL_FIELDS = 15;
	public static final int PRICE = 4;
	public static final int SMS_NUMBER = 7;
	public static final int SMS_TEXT = 8;
	public static final int UNLOCK_TEXT = 9;

	/** Field 2 as read from a profile line. */
	public static final class Scoring {
		public String command, mcc, mnc, min, max;
	}

	private final Object[] fields = new Object[17];

	public SMSProfile(String id) {
		fields[0] = id;
	}

	public String getProperty(int field) {
		Object value = fields[field];
		return value instanceof String[] ? ((String[]) value)[0] : (String) value;
	}

	public void setProperty(int field, String value) {
		fields[field] = value;
	}

	public void setProperty(int field, String[] value) {
		fields[field] = value;
	}

	/** An entry of a list field (2 or 14); "" when the field holds no such entry. */
	public String getSubProperty(int field, int index) {
		Object value = fields[field];
		if (!(value instanceof String[]) || index >= ((String[]) value).length || ((String[]) value)[index] == null) {
			return "";
		}
		return ((String[]) value)[index];
	}

	public Scoring getScoring() {
		Scoring scoring = new Scoring();
		if (fields[2] instanceof String[]) {
			String[] s = (String[]) fields[2];
			scoring.command = s[0];
			scoring.mcc = s[1];
			scoring.mnc = s[2];
			scoring.min = s[3];
			scoring.max = s[4];
		}
		return scoring;
	}

	/** Reads one feed line; null when it holds no id. */
	static SMSProfile parse(String line) {
		String[] parts = line.trim().split(";", -1);
		if (parts.length < 2 || parts[0].length() == 0) {
			return null;
		}
		SMSProfile profile = new SMSProfile(parts[0]);
		for (int i = 1; i < parts.length - 1 && i < 17; i++) {
			profile.fields[i] = parts[i];
		}
		if (parts.length > 3) {
			String s = parts[2];
			int open = s.indexOf('(');
			String[] scoring = new String[5];
			scoring[0] = open < 0 ? s : s.substring(0, open);
			if (open >= 0) {
				String[] args = s.substring(open + 1, s.indexOf(')', open)).split(":");
				System.arraycopy(args, 0, scoring, 1, Math.min(args.length, 4));
			}
			profile.fields[2] = scoring;
		}
		if (parts.length > 15) {
			String[] texts = new String[7];
			String[] pieces = parts[14].split("\\|\\|", -1);
			for (int i = 0; i < 6; i++) {
				texts[i + 1] = i < pieces.length ? pieces[i] : "";
			}
			texts[0] = "";
			int close = texts[1].indexOf(']');
			if (texts[1].startsWith("[") && close > 0) {
				texts[0] = texts[1].substring(1, close);
				texts[1] = texts[1].substring(close + 1);
			}
			profile.fields[14] = texts;
		}
		return profile;
	}
}
