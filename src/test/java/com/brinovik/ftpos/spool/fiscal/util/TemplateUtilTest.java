/*
 * Tests that card plans add up by card name and come out sorted, one per line, with amounts
 * aligned to the widest.
 */
package com.brinovik.ftpos.spool.fiscal.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class TemplateUtilTest {

	@Test
	public void losPlanesSeSumanPorTarjetaYSeAlineanAlImporteMasLargo() {
		Locale locale = Locale.getDefault();
		// The output is formatted in the default locale (US here: 1,334.50), while the input uses
		// comma decimals and dot grouping.
		Locale.setDefault(Locale.US);
		try {
			// The plans are kept in static state, so it is reset first.
			TemplateUtil.setearAcumulaPlan();
			assertEquals("", TemplateUtil.acumulaPlan("VISA<1.234,50>"));
			TemplateUtil.acumulaPlan("VISA<100,00>");
			TemplateUtil.acumulaPlan("AMEX<10>");
			TemplateUtil.acumulaPlan("MASTER<0>");
			TemplateUtil.acumulaPlan("<55>");

			// VISA adds 1234.50 + 100 = 1334.50. MASTER's zero and the nameless entry do not
			// appear, and AMEX's 10 is padded to the width of "1,334.50".
			assertEquals("AMEX<  10.00>\nVISA<1,334.50>\n", TemplateUtil.imprimePlan());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
