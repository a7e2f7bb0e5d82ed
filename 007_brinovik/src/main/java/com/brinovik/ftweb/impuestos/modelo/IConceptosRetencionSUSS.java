/*
 * Declares four BigDecimal getters for SUSS withholding: rate, amount withheld, monthly
 * accumulated base and taxable base.
 */
package com.brinovik.ftweb.impuestos.modelo;

import java.math.BigDecimal;

public interface IConceptosRetencionSUSS {
	BigDecimal getAlicuotaSUSS();

	BigDecimal getImporteRetencionSUSS();

	BigDecimal getBaseRetencionSUSSAcumMensual();

	BigDecimal getBaseImponibleSUSS();
}
