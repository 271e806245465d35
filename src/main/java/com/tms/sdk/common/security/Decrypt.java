package com.tms.sdk.common.security;

/**
 * Gives the default key of the push API (used for deviceCert.m and the stored enc_key) from the
 * key material that TMSUtil holds; the material is the key as it stands.
 */
public class Decrypt {
	public static String run(String keyMaterial) {
		// A null material gives a null key; nothing is transformed.
		return keyMaterial;
	}
}
