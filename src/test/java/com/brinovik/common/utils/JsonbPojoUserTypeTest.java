/*
 * Drives the jsonb user type for a test POJO without a database. A proxied PreparedStatement
 * records the call the writer makes and its value, and a proxied ResultSet hands that value back
 * to the reader, so one write and one read round-trip the object. A second test checks deepCopy,
 * equals, hashCode and disassemble/assemble against the live POJO before and after it is changed.
 */
package com.brinovik.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.app.manager.BasicId;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A POJO kept in a jsonb column is written as JSON and read back with the same content. */
public class JsonbPojoUserTypeTest {

	/** Shaped like the stored POJOs: a BasicId with annotated private fields. */
	public static class Datos extends BasicId {
		private static final long serialVersionUID = 1L;
		@JsonProperty
		private String nroReferencia;
		@JsonProperty
		private List<String> lineas = new ArrayList<String>();

		protected Datos() {
		}

		Datos(String nroReferencia, String... lineas) {
			this.nroReferencia = nroReferencia;
			this.lineas.addAll(Arrays.asList(lineas));
		}
	}

	/**
	 * Binds the generic user type to Datos through its constructor's class argument, as a mapping
	 * would use it.
	 */
	public static class DatosJsonbType extends JsonbPojoUserType<Datos> {
		public DatosJsonbType() {
			super(Datos.class);
		}
	}

	private final DatosJsonbType type = new DatosJsonbType();

	/** Runs nullSafeSet, then hands what it bound to nullSafeGet as the column value. */
	private Object writeAndRead(Object value) throws Exception {
		// Slot 0 keeps the name of the last PreparedStatement method called, slot 1 its second
		// argument, which is the value when that method is setObject.
		final Object[] bound = new Object[2];
		PreparedStatement st = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (p, m, args) -> {
					bound[0] = m.getName();
					bound[1] = args[1];
					// Every call the writer makes must pass Types.OTHER as its last argument.
					assertEquals(Types.OTHER, args[args.length - 1]);
					return null;
				});
		type.nullSafeSet(st, value, 1, null);
		ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResultSet.class },
				(p, m, args) -> "setObject".equals(bound[0]) ? (String) bound[1] : null);
		return type.nullSafeGet(rs, new String[] { "datos_extra" }, null, null);
	}

	@Test
	public void aPojoIsStoredAsJsonAndReadBackWithTheSameContent() throws Exception {
		Datos datos = new Datos("REF-1", "a", "b");

		Datos leido = (Datos) writeAndRead(datos);

		assertEquals("REF-1", leido.nroReferencia);
		assertEquals(Arrays.asList("a", "b"), leido.lineas);
		assertTrue(type.equals(datos, leido));
		// A null value is written and read back as null.
		assertNull(writeAndRead(null));
	}

	@Test
	public void aCopyStaysEqualUntilTheEntityChangesItsPojo() {
		Datos datos = new Datos("REF-1", "a");
		Object snapshot = type.deepCopy(datos);

		assertTrue(type.equals(datos, snapshot));
		assertEquals(type.hashCode(datos), type.hashCode(snapshot));

		// Once the original's list changes it no longer equals the copy, so the copy does not
		// share that list; disassemble followed by assemble still rebuilds an equal POJO.
		datos.lineas.add("b");
		assertFalse(type.equals(datos, snapshot));
		assertTrue(type.equals(datos, type.assemble(type.disassemble(datos), null)));
	}
}
