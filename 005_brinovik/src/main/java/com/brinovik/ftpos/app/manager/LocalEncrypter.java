package com.brinovik.ftpos.app.manager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the connection key passed as -Dkey, which holds
 * driver|url|user|pass|NODO. The launcher dialogs make it with encrypt and FTPosDataSource reads it
 * back with decrypt. AES/GCM with a random IV, which travels in front of the cipher text, so a key
 * that was not made here or was changed is refused; the whole is URL-safe Base64 without padding,
 * so it can be pasted on a command line as it is.
 */
public final class LocalEncrypter {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	/** Key material of the local installations. */
	private static final byte[] KEY = {
			(byte) 0x5A, (byte) 0x1F, (byte) 0x93, (byte) 0xC4, (byte) 0x27, (byte) 0x6E, (byte) 0xB8, (byte) 0x0D,
			(byte) 0xE1, (byte) 0x74, (byte) 0x3B, (byte) 0x9C, (byte) 0x58, (byte) 0xA2, (byte) 0x06, (byte) 0xF7 };

	private static final LocalEncrypter INSTANCE = new LocalEncrypter();

	private final SecretKeySpec secretKey = new SecretKeySpec(KEY, ALGORITHM);
	private final SecureRandom random = new SecureRandom();

	private LocalEncrypter() {
	}

	public static LocalEncrypter getInstance() {
		return INSTANCE;
	}

	public String encrypt(String plain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
	}

	/**
	 * Throws GeneralSecurityException when the text was not made by encrypt or was changed, and
	 * IllegalArgumentException when it is not Base64.
	 */
	public String decrypt(String encrypted) throws GeneralSecurityException {
		byte[] in = Base64.getUrlDecoder().decode(encrypted.trim());
		if (in.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Clave encriptada inválida");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
