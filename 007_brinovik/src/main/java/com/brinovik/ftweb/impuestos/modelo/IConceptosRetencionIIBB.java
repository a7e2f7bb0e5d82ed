/*
 * Declares BigDecimal getters for IIBB withholding values; only getAlicuotaIIBB may throw
 * ValidationException, so its callers must handle it.
 */
package com.brinovik.ftweb.impuestos.modelo;

import com.ia.wf.forms.ValidationException;

import java.math.BigDecimal;

public interface IConceptosRetencionIIBB {
	BigDecimal getAlicuotaIIBB() throws ValidationException;

	BigDecimal getImporteRetencionIIBB();

	BigDecimal getRetAcumMesIIBB();

	BigDecimal getBaseIIBB();

	BigDecimal getBaseImponibleIIBB();
}
