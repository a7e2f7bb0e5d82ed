/*
 * Contract for a tax with a description and a settable rate, where calcular turns a calculation
 * base into an amount.
 */
package com.brinovik.ftpos.nfe.tributos;

import java.io.Serializable;
import java.math.BigDecimal;

public interface NFeTributo extends Serializable {
	String getDescricao();
	BigDecimal getAliquota();
	void setAliquota(BigDecimal aliquota);
	BigDecimal calcular(BigDecimal baseDeCalculo);
	
	int hashCode();
	boolean equals(Object obj);
}
