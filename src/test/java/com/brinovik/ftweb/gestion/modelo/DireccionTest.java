/*
 * Builds an address with a blank floor and checks that both text forms leave it out and that an
 * empty address gives "".
 */
package com.brinovik.ftweb.gestion.modelo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The address texts printed on receipts and shown in the client views. */
public class DireccionTest {

	@Test
	public void blankPartsAreLeftOutOfTheAddressTexts() {
		Direccion direccion = new Direccion();
		direccion.setCalle("San Martin");
		direccion.setNumero("1234");
		// A single space counts as blank: neither expected text has a gap for it.
		direccion.setPiso(" ");
		direccion.setDepartamento("B");
		direccion.setLocalidad("Rosario");
		Provincia provincia = new Provincia();
		provincia.setNombre("Santa Fe");
		direccion.setProvincia(provincia);

		assertEquals("San Martin 1234 B", direccion.toStringSimple());
		assertEquals("San Martin 1234 B, Rosario, Santa Fe", direccion.toString());
		assertEquals("", new Direccion().toString());
	}
}
