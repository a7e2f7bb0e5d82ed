/*
 * Encrypts a pipe-separated key of driver, URL, user, password and node, decrypts it back, and
 * sets it as the key property so FTPosDataSource exposes each field through its getter. Flipping
 * one bit of the encrypted bytes must make decryption fail.
 */
package com.brinovik.ftpos.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/** The -Dkey the launcher dialogs make is read back by the data source. */
public class LocalEncrypterTest {

	private static final String KEY = "org.postgresql.Driver|jdbc:postgresql://localhost:5432/ftweb|postgres|secreto|SUC1";

	@After
	public void clearKey() {
		// The key property is global to the JVM, so it is cleared after each test.
		System.clearProperty("key");
	}

	@Test
	public void theDataSourceConnectsWithTheFieldsOfAKeyMadeByEncrypt() throws Exception {
		String encrypted = LocalEncrypter.getInstance().encrypt(KEY);
		assertNotEquals(KEY, encrypted);
		assertEquals(KEY, LocalEncrypter.getInstance().decrypt(encrypted));

		System.setProperty("key", encrypted);
		FTPosDataSource dataSource = new FTPosDataSource();
		assertEquals("org.postgresql.Driver", dataSource.getDriverClassName());
		assertEquals("jdbc:postgresql://localhost:5432/ftweb", dataSource.getUrl());
		assertEquals("postgres", dataSource.getUsername());
		assertEquals("secreto", dataSource.getPassword());
		assertEquals("SUC1", dataSource.getNodo());
	}

	@Test
	public void aChangedKeyIsRefused() throws Exception {
		byte[] bytes = Base64.getUrlDecoder().decode(LocalEncrypter.getInstance().encrypt(KEY));
		// The encrypted text is URL-safe Base64; one bit of byte 20 is flipped and the bytes are
		// re-encoded the same way, so decryption must throw a GeneralSecurityException.
		bytes[20] ^= 1;
		String altered = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		try {
			LocalEncrypter.getInstance().decrypt(altered);
			fail("a changed key must not be read");
		} catch (GeneralSecurityException expected) {
		}
	}
}
