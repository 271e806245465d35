package com.tms.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding of the push API: AES/CBC/PKCS5Padding under the key's first 16 bytes
 * (zero-padded), zero IV, Base64 text. SA2Dec reverses it.
 */
public class SA2Enc {
	static Cipher cipher(int mode, String key) throws Exception {
		// copyOf zero-pads short keys and cuts long ones by UTF-8 bytes. For example, a 10-byte
		// key gains 6 zero bytes, and a 20-byte key loses its last 4.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}

	/**
	 * @return the encoded text, or null when it cannot be encoded
	 */
	public static String encode(String plain, String key) {
		try {
			// NO_WRAP keeps line breaks out of the output.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			// A null plain text or key also ends here.
			return null;
		}
	}
}
