package com.tms.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Decodes what SA2Enc encodes.
 */
public class SA2Dec {
	/**
	 * @return the plain text, or null when the text cannot be decoded with this key
	 */
	public static String decrypt(String encoded, String key) {
		try {
			// A wrong key, bad padding, bad Base64 or null input all end in null rather than an
			// exception.
			return new String(SA2Enc.cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
