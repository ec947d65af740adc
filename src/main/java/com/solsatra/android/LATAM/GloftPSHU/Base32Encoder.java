/*
 * Encodes bytes as text with a 32-symbol alphabet, eight characters per five-byte group, and pads
 * the last group with '=' (char 61).
 */
package com.solsatra.android.LATAM.GloftPSHU;

public class Base32Encoder {
	// Crockford Base32 alphabet
	private final char[] alphabet;

	public Base32Encoder() {
		super();
		this.alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
	}

	public final char[] encode(byte[] bytes) {
		assert (bytes != null);
		// Keeps the output length within int range: at this limit, (n + 4) / 5 * 8 is 2147483640.
		assert (bytes.length <= 1342177271);
		// Rounds up to whole 8-character groups; for 7 bytes, 11 / 5 = 2 groups, so 16 characters.
		char[] chars = new char[(bytes.length + 4) / 5 << 3];
		int index = 0;
		int out = 0;
		// Each full group of five bytes forms a 40-bit value, read off as eight 5-bit slices with
		// the highest first.
		while (index + 4 < bytes.length) {
			// The & 255 stops negative bytes from sign-extending into the higher bits.
			long bits = ((long) ((bytes[index] & 255))) << 32 | ((long) ((bytes[index + 1] & 255))) << 24 | ((long) ((bytes[index + 2] & 255))) << 16 | ((long) ((bytes[index + 3] & 255))) << 8 | ((long) ((bytes[index + 4] & 255)));
			chars[out] = this.alphabet[((int) (bits >> 35)) & 31];
			chars[out + 1] = this.alphabet[((int) (bits >> 30)) & 31];
			chars[out + 2] = this.alphabet[((int) (bits >> 25)) & 31];
			chars[out + 3] = this.alphabet[((int) (bits >> 20)) & 31];
			chars[out + 4] = this.alphabet[((int) (bits >> 15)) & 31];
			chars[out + 5] = this.alphabet[((int) (bits >> 10)) & 31];
			chars[out + 6] = this.alphabet[((int) (bits >> 5)) & 31];
			chars[out + 7] = this.alphabet[((int) bits) & 31];
			index += 5;
			out += 8;
		}

		// A leftover of 1 to 4 bytes sits at the top of the 40 bits, so only the slices that hold
		// input bits become symbols. Four bytes give 32 bits, which need 7 slices and 1 pad. A
		// leftover of 0 adds nothing.
		if (index + 4 == bytes.length) {
			long bits = ((long) ((bytes[index] & 255))) << 32 | ((long) ((bytes[index + 1] & 255))) << 24 | ((long) ((bytes[index + 2] & 255))) << 16 | ((long) ((bytes[index + 3] & 255))) << 8;
			chars[out] = this.alphabet[((int) (bits >> 35)) & 31];
			chars[out + 1] = this.alphabet[((int) (bits >> 30)) & 31];
			chars[out + 2] = this.alphabet[((int) (bits >> 25)) & 31];
			chars[out + 3] = this.alphabet[((int) (bits >> 20)) & 31];
			chars[out + 4] = this.alphabet[((int) (bits >> 15)) & 31];
			chars[out + 5] = this.alphabet[((int) (bits >> 10)) & 31];
			chars[out + 6] = this.alphabet[((int) (bits >> 5)) & 31];
			chars[out + 7] = 61;
		} else {
			// Three bytes give 24 bits, which need 5 symbols and 3 pads.
			if (index + 3 == bytes.length) {
				long bits = ((long) ((bytes[index] & 255))) << 32 | ((long) ((bytes[index + 1] & 255))) << 24 | ((long) ((bytes[index + 2] & 255))) << 16;
				chars[out] = this.alphabet[((int) (bits >> 35)) & 31];
				chars[out + 1] = this.alphabet[((int) (bits >> 30)) & 31];
				chars[out + 2] = this.alphabet[((int) (bits >> 25)) & 31];
				chars[out + 3] = this.alphabet[((int) (bits >> 20)) & 31];
				chars[out + 4] = this.alphabet[((int) (bits >> 15)) & 31];
				chars[out + 5] = 61;
				chars[out + 6] = 61;
				chars[out + 7] = 61;
			} else {
				// Two bytes give 16 bits, which need 4 symbols and 4 pads; for 7 input bytes this
				// ends the 16 characters.
				if (index + 2 == bytes.length) {
					long bits = ((long) ((bytes[index] & 255))) << 32 | ((long) ((bytes[index + 1] & 255))) << 24;
					chars[out] = this.alphabet[((int) (bits >> 35)) & 31];
					chars[out + 1] = this.alphabet[((int) (bits >> 30)) & 31];
					chars[out + 2] = this.alphabet[((int) (bits >> 25)) & 31];
					chars[out + 3] = this.alphabet[((int) (bits >> 20)) & 31];
					chars[out + 4] = 61;
					chars[out + 5] = 61;
					chars[out + 6] = 61;
					chars[out + 7] = 61;
				} else {
					if (index + 1 == bytes.length) {
						long bits = ((long) ((bytes[index] & 255))) << 32;
						chars[out] = this.alphabet[((int) (bits >> 35)) & 31];
						chars[out + 1] = this.alphabet[((int) (bits >> 30)) & 31];
						// One byte needs 2 symbols; out moves past them so the 6 pads fill the
						// rest of the group.
						out += 2;
						chars[out] = 61;
						chars[out + 1] = 61;
						chars[out + 2] = 61;
						chars[out + 3] = 61;
						chars[out + 4] = 61;
						chars[out + 5] = 61;
					}
				}
			}
		}

		return chars;
	}

}
