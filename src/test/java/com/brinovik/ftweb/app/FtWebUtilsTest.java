/*
 * Checks the CUIT, CPF and CNPJ validators on valid and broken values, and the mail-list check
 * that returns the first bad address.
 */
package com.brinovik.ftweb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tax ids and e-mails entered for customers are checked before they are saved. */
public class FtWebUtilsTest {

	@Test
	public void validaCuitCpfYCnpj() {
		assertTrue(FtWebUtils.validarCUIT("20-12345678-6"));
		// Only the last digit differs from the valid CUIT, so the check digit alone fails it; the
		// next case has ten digits.
		assertFalse(FtWebUtils.validarCUIT("20-12345678-1"));
		assertFalse(FtWebUtils.validarCUIT("2012345678"));
		assertFalse(FtWebUtils.validarCUIT(null));
		assertTrue(FtWebUtils.validateCPF("529.982.247-25"));
		assertFalse(FtWebUtils.validateCPF("529.982.247-24"));
		assertTrue(FtWebUtils.validateCNPJ("11.222.333/0001-81"));
		assertFalse(FtWebUtils.validateCNPJ("11.222.333/0001-80"));
	}

	@Test
	public void devuelveElPrimerMailInvalido() {
		// Addresses may be split by semicolon or comma. The result is empty when all are valid, or
		// else the first bad address as written.
		assertEquals("", FtWebUtils.validarMail("ana@farmacia.com; luis@farmacia.com"));
		assertEquals("luis(at)farmacia.com", FtWebUtils.validarMail("ana@farmacia.com, luis(at)farmacia.com"));
	}
}
