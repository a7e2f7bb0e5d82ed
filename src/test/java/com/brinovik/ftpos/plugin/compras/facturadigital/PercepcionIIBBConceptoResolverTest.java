/*
 * Checks the three static operations of PercepcionIIBBConceptoResolver: reading a rate out of free
 * text, picking one IIBB perception concept among a province's candidates by that rate, and
 * putting an amount on the chosen concept. The two fixture concepts differ in where they declare
 * their rate. JUnit makes a new instance for each test, so the amount set on alTres in one test
 * never reaches another.
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A province with several IIBB perception concepts: the rate declared by the supplier picks the
 * concept whose description (or else name) declares the same rate.
 */
public class PercepcionIIBBConceptoResolverTest {

	/**
	 * Wraps a SubTipoValorCpto in a ValorConcepto with a zero amount; the id, name and description
	 * are the only inputs the resolver can match a rate against.
	 */
	private static ValorConcepto concepto(long id, String nombre, String descripcion) {
		SubTipoValorCpto cpto = new SubTipoValorCpto();
		cpto.setId(id);
		cpto.setNombre(nombre);
		cpto.setDescripcion(descripcion);
		return new ValorConcepto(BigDecimal.ZERO, cpto);
	}

	/**
	 * alTres declares its rate in the description. alUnoYMedio declares "1,5 %" only in its name,
	 * with a comma decimal and a space before the sign.
	 */
	private final ValorConcepto alTres = concepto(1L, "Perc. IIBB CABA", "Percepcion IIBB CABA 3%");
	private final ValorConcepto alUnoYMedio = concepto(2L, "Perc. IIBB CABA 1,5 %", "Percepcion IIBB CABA");

	@Test
	public void laAlicuotaDeclaradaEligeElConcepto() {
		// Of the two rates in the text, 3,5 is taken, not 2, and the comma is read as a decimal
		// point; assertEquals on BigDecimal also checks scale, so the result must be exactly 3.5.
		assertEquals(new BigDecimal("3.5"), PercepcionIIBBConceptoResolver.alicuotaDeclarada("IIBB 2% - 3,5%"));
		assertNull(PercepcionIIBBConceptoResolver.alicuotaDeclarada("Percepcion IIBB"));

		// A declared 3.00 picks the concept that says 3%, so rates are matched by numeric value
		// and not by scale.
		assertSame(alTres, PercepcionIIBBConceptoResolver.resolver(Arrays.asList(alTres, alUnoYMedio), new BigDecimal("3.00")));
		assertSame("the rate is read from the name when the description has none", alUnoYMedio,
				PercepcionIIBBConceptoResolver.resolver(Arrays.asList(alTres, alUnoYMedio), new BigDecimal("1.5")));
		assertSame("a single concept needs no rate", alTres,
				PercepcionIIBBConceptoResolver.resolver(Collections.singletonList(alTres), null));
	}

	@Test
	public void sinAlicuotaQueDesempateNoSeEligeNinguno() {
		// Two candidates with no rate, or with a rate that neither declares (2), give no choice.
		assertNull(PercepcionIIBBConceptoResolver.resolver(Arrays.asList(alTres, alUnoYMedio), null));
		assertNull(PercepcionIIBBConceptoResolver.resolver(Arrays.asList(alTres, alUnoYMedio), new BigDecimal("2")));
		// Two candidates that both declare 3 are a tie, and a tie also gives null.
		ValorConcepto otroAlTres = concepto(3L, "Perc. IIBB CABA bis", "IIBB 3 %");
		assertNull(PercepcionIIBBConceptoResolver.resolver(Arrays.asList(alTres, otroAlTres), new BigDecimal("3")));
	}

	@Test
	public void laPrimeraPercepcionReemplazaYLasSiguientesSeSuman() {
		// The amount of 99 set beforehand shows that the first assignment replaces it: the result
		// is 10.50, not 109.50. The second assignment adds 4.50, giving 15; compareTo ignores
		// scale. The set passed in is how asignar knows whether the concept has already had its
		// first amount.
		alTres.setMonto(new BigDecimal("99"));
		Set<ValorConcepto> yaAsignados = new HashSet<ValorConcepto>();

		PercepcionIIBBConceptoResolver.asignar(alTres, new BigDecimal("10.50"), yaAsignados);
		assertEquals(0, new BigDecimal("10.50").compareTo(alTres.getMonto()));
		PercepcionIIBBConceptoResolver.asignar(alTres, new BigDecimal("4.50"), yaAsignados);
		assertEquals(0, new BigDecimal("15").compareTo(alTres.getMonto()));
		assertTrue(alTres.getLock());
	}
}
