package com.brinovik.ftpos.nfe.tributos;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/** The NF-e taxes apply their rate, as a percentage, to the calculation base. */
public class NFeTributoFactoryTest {

	private static int compare(String expected, BigDecimal actual) {
		return new BigDecimal(expected).compareTo(actual);
	}

	@Test
	public void eachTaxAppliesItsRateToTheBase() {
		NFeTributoFactory factory = new NFeTributoFactory();
		BigDecimal base = new BigDecimal("200");

		assertEquals(0, compare("36", factory.criarICMS(new BigDecimal("18")).calcular(base)));
		// the base is first reduced to 50%: 100 at 18%
		assertEquals(0, compare("18", factory.criarICMSAliqReduzida(new BigDecimal("18"), new BigDecimal("50")).calcular(base)));
		assertEquals(0, compare("0", factory.criarICMSIsento().calcular(base)));
		NFeTributo cofins = factory.criarCOFINS(1, new BigDecimal("7.6"));
		assertEquals(0, compare("15.2", cofins.calcular(base)));
		assertEquals("COFINS", cofins.getDescricao());
	}
}
