/*
 * Tests ValidatorCPFCNPJ's static isCPF and isCNPJ with numbers whose check digits are right, one
 * digit off, made of one repeated digit, of the wrong length or format, and null.
 */
package com.brinovik.ftpos.commons.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The CPF/CNPJ check of the Brazilian customer form, on numbers stripped of their mask.
 */
public class ValidatorCPFCNPJTest {

	@Test
	public void cpfWithRightCheckDigitsPasses() {
		assertTrue(ValidatorCPFCNPJ.isCPF("52998224725"));
		// 11 - remainder gives 10 here, which becomes a 0 check digit
		assertTrue(ValidatorCPFCNPJ.isCPF("12345678909"));
	}

	@Test
	public void cpfWithWrongDigitsOrShapeFails() {
		assertFalse(ValidatorCPFCNPJ.isCPF("52998224724"));
		// Changing the tenth digit, the first check digit, fails just as changing the last one
		// does.
		assertFalse(ValidatorCPFCNPJ.isCPF("52998224735"));
		// A number of one repeated digit fails even though its check digits add up.
		assertFalse(ValidatorCPFCNPJ.isCPF("11111111111"));
		assertFalse(ValidatorCPFCNPJ.isCPF("5299822472"));
		assertFalse(ValidatorCPFCNPJ.isCPF("529.982.247-25"));
		assertFalse(ValidatorCPFCNPJ.isCPF(null));
	}

	@Test
	public void cnpjWithRightCheckDigitsPasses() {
		assertTrue(ValidatorCPFCNPJ.isCNPJ("11444777000161"));
		assertTrue(ValidatorCPFCNPJ.isCNPJ("11222333000181"));
	}

	@Test
	public void cnpjWithWrongDigitsOrShapeFails() {
		assertFalse(ValidatorCPFCNPJ.isCNPJ("11444777000162"));
		assertFalse(ValidatorCPFCNPJ.isCNPJ("11444777000151"));
		assertFalse(ValidatorCPFCNPJ.isCNPJ("00000000000000"));
		// An eleven-digit number, a valid CPF above, is not accepted as a CNPJ.
		assertFalse(ValidatorCPFCNPJ.isCNPJ("52998224725"));
	}
}
