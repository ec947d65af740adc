package com.solsatra.android2d.iap.utils;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IAP cipher: AES-128 whose key is the first 16 bytes of the SHA-256 of a key text. It seals
 * the keys file, the embedded carrier profiles, the SMS order and the credit parameters.
 */
public final class CryptoUtil {
	public static byte[] deriveKey(String keyText) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
			byte[] key = new byte[16];
			System.arraycopy(digest, 0, key, 0, 16);
			return key;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			return run(Cipher.ENCRYPT_MODE, data, key);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encrypt(byte[] data, String keyText) {
		return encrypt(data, deriveKey(keyText));
	}

	/** Null when the data was not sealed with this key. */
	public static byte[] decrypt(byte[] data, String keyText) {
		try {
			return run(Cipher.DECRYPT_MODE, data, deriveKey(keyText));
		} catch (Exception e) {
			return null;
		}
	}

	/** The text sealed in base64 text; throws when it was not sealed with this key. */
	public static String decrypt(String base64, String keyText) throws Exception {
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64.trim()), deriveKey(keyText)), "UTF-8");
	}

	public static String encodeBytes(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
