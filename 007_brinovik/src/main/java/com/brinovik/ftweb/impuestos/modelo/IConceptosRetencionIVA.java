/*
 * Declares four BigDecimal getters for IVA service withholding: rate, amount withheld, monthly
 * accumulated base and taxable base.
 */
package com.brinovik.ftweb.impuestos.modelo;

import java.math.BigDecimal;

public interface IConceptosRetencionIVA {
	BigDecimal getAlicuotaIVAServicios();

	BigDecimal getImporteRetencionIVA();

	BigDecimal getBaseRetencionIVAServiciosAcumMensual();
	
	BigDecimal getBaseImponibleIVAServicios();
}
