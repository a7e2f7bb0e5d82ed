package com.brinovik.security.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes used to identify the hardware.
 */
public class EncriptionUtils {

	/**
	 * MD5 of the text's bytes in the platform charset, in hex with each byte written without a
	 * leading zero (0x0A gives "a"), the form of the identifiers already stored for each puesto.
	 */
	public static String getMD5sum(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(Integer.toHexString(0xFF & b));
		}
		return hex.toString();
	}
}
