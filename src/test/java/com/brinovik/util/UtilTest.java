/*
 * Checks Util's helpers on fixed inputs: lists and joined strings for SQL IN clauses built from
 * ids, nodes and texts, ids parsed from text, calendars formatted as text, and days counted
 * between two dates.
 */
package com.brinovik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Id lists for SQL IN clauses and the id/date conversions of the JSON and audit models. */
public class UtilTest {

	@Test
	public void armaListasParaClausulasIn() {
		Nodo a = new Nodo();
		a.setId(3L);
		Nodo sinId = new Nodo();
		// Only nodes whose id is set give an entry, so the node without one is skipped and the
		// list holds just 3.
		assertEquals(Arrays.asList(3L), Util.basicToINvec(Arrays.asList(a, sinId).iterator()));
		assertEquals("3,7", Util.vectorToLongIN(Arrays.asList(a, 7L)));
		// Each text is wrapped in single quotes and an inner quote is doubled, so O'Higgins
		// becomes 'O''Higgins'.
		assertEquals("'001','O''Higgins'", Util.vectorToIN(Arrays.asList("001", "O'Higgins")));
		assertEquals("a@x.com|b@x.com", Util.stringToIN(Arrays.asList("a@x.com", "b@x.com").iterator(), "|"));
	}

	@Test
	public void conversionesDeIdsYFechas() {
		assertEquals(Long.valueOf(42), Util.stringToLong(" 42 "));
		// Empty or non-numeric text gives null instead of throwing.
		assertNull(Util.stringToLong(""));
		assertNull(Util.stringToLong("x1"));

		Calendar fecha = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 0);
		assertEquals("05/03/2024", Util.formatDate(fecha, true));
		assertEquals("05/03/2024 14:30:00", Util.formatDate(fecha, false));
		assertEquals("", Util.formatDate((Calendar) null, true));
		// March 30 to March 31 counts as one day.
		assertEquals(1L, Util.dateDiffDays(new GregorianCalendar(2024, Calendar.MARCH, 30).getTime(), new GregorianCalendar(2024, Calendar.MARCH, 31).getTime()));
	}
}
