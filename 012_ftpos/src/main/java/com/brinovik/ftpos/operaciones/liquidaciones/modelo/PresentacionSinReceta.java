/*
 * Represents a non-prescription presentation voucher that exposes its inherited heavy entity typed
 * as an ObraSocial.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

public class PresentacionSinReceta extends ComprobanteLiquidacion {

	private static final long serialVersionUID = 625767769309500901L;

	public ObraSocial getObraSocial() {
		// Throws ClassCastException if the heavy entity is not an ObraSocial.
		return (ObraSocial) super.getEntidadHeavy();
	}

	public void setObraSocial(ObraSocial obraSocial) {
		super.setEntidadHeavy(obraSocial);
	}

}
