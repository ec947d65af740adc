package com.solsatra.android2d.iap.utils;

/**
 * The bit strings ("0"/"1" text) of the SMS order: each field is a 6-bit tag, an 8-bit length and
 * 8 bits for each character of its value.
 */
public final class BitStringUtil {
	private static String bits(int value, int count) {
		String text = Integer.toBinaryString(value & ((1 << count) - 1));
		while (text.length() < count) {
			text = "0" + text;
		}
		return text;
	}

	public static String encodeField(String tag, String value) {
		byte[] data = value.getBytes();
		StringBuilder field = new StringBuilder(tag).append(bits(Math.min(data.length, 255), 8));
		for (int i = 0; i < data.length && i < 255; i++) {
			field.append(bits(data[i], 8));
		}
		return field.toString();
	}

	/** The tag of a device id: 15 digits are an IMEI, 14 hex digits a MEID; null for others. */
	public static String getIdTag(String deviceId) {
		if (deviceId.matches("[0-9]{15}")) {
			return "001000";
		}
		return deviceId.matches("[0-9A-Fa-f]{14}") ? "001001" : null;
	}

	/** The bytes of a bit string whose length is a multiple of 8. */
	public static byte[] toBytes(String bits) {
		byte[] data = new byte[bits.length() / 8];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		}
		return data;
	}
}
