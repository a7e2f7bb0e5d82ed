/*
 * Checks that a key from Application.getCryptedKey, put in the system property "key", is read back
 * by a new FTPosDataSource. The driver, URL, user, password and node come back without their
 * padding spaces, and a null part gives no key at all.
 */
package com.brinovik.ftpos.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinovik.ftpos.app.manager.FTPosDataSource;

import org.junit.After;
import org.junit.Test;

public class ApplicationTest {

	/**
	 * Runs after each test so a key set here does not reach later tests in the same JVM.
	 */
	@After
	public void clearKey() {
		System.clearProperty("key");
	}

	@Test
	public void theGeneratedKeyIsWhatTheDataSourceConnectsWith() throws Exception {
		String key = Application.getCryptedKey(" org.postgresql.Driver|jdbc:postgresql://localhost:5432/demo ",
				"postgres ", " secreto", "CASA ");
		System.setProperty("key", key);

		// Built only after the property is set, since the test expects it to take its settings
		// from there.
		FTPosDataSource dataSource = new FTPosDataSource();

		assertEquals("org.postgresql.Driver", dataSource.getDriverClassName());
		assertEquals("jdbc:postgresql://localhost:5432/demo", dataSource.getUrl());
		assertEquals("postgres", dataSource.getUsername());
		assertEquals("secreto", dataSource.getPassword());
		assertEquals("CASA", dataSource.getNodo());
	}

	@Test
	public void aMissingFieldGivesNoKey() {
		assertNull(Application.getCryptedKey("org.postgresql.Driver|jdbc:postgresql://localhost/demo", "postgres", null, "CASA"));
	}
}
