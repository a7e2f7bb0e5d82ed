/*
 * Declares BigDecimal getters that an implementer supplies for IG withholding: rate, amount
 * withheld, monthly accumulation, minimum thresholds, subject amount and a VAT base.
 */
package com.brinovik.ftweb.impuestos.modelo;

import java.math.BigDecimal;

public interface IConceptosRetencionIG {
	BigDecimal getAlicuotaIG();

	BigDecimal getImporteRetencionIG();

	BigDecimal getRetAcumMesIG();

	BigDecimal getMontoMinNoImponibleIG();

	BigDecimal getMontoRetencionIGMinimo();

	BigDecimal getMontoRetencionIGMinimoAlquileresNoInscripto();

	BigDecimal getMontoSujetoRetencionIG();
	
	BigDecimal getBaseIvaIGFacturasM();
}
