package com.brinovik.app.manager;

import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** The deep clone that the sale's memento and print preview take of its operation (OperacionModel.clone). */
public class BasicIdTest {

	/** A model object with a field whose value has a member that cannot be serialized. */
	public static class Modelo extends BasicId {
		private static final long serialVersionUID = 1L;
		private Map<String, Object> datos;
	}

	/** A saved object is cloned onto itself: a field value that cannot be copied stays, instead of turning null. */
	@Test
	public void aFieldThatCannotBeCopiedKeepsItsValue() {
		Modelo modelo = new Modelo();
		modelo.setId(7L);
		Map<String, Object> datos = Collections.<String, Object>singletonMap("deposito", new Object());
		modelo.datos = datos;

		modelo.clone();

		assertSame(datos, modelo.datos);
	}
}
