/*
 * Builds a minimal subclass whose constructor only sets the id, then checks equals and hashCode
 * between its instances.
 */
package com.brinovik.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Entities compare by id, and subclasses build on that. */
public class BasicTest {

	static class Entidad extends Basic {
		private static final long serialVersionUID = 1L;

		Entidad(Long id) {
			setId(id);
		}
	}

	@Test
	public void seComparanPorId() {
		assertEquals(new Entidad(5L), new Entidad(5L));
		assertEquals(new Entidad(5L).hashCode(), new Entidad(5L).hashCode());
		assertFalse(new Entidad(5L).equals(new Entidad(6L)));
		// An entity with a null id is unequal to one with an id, and so is a string holding the
		// same digits.
		assertFalse(new Entidad(5L).equals(new Entidad(null)));
		assertFalse(new Entidad(5L).equals("5"));
	}
}
