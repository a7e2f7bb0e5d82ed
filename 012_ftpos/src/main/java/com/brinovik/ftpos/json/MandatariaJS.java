/*
 * JSON view of a Mandataria: the commercial entity data built by EntidadComercialJS plus the
 * validaOnLine flag.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;

@SuppressWarnings("serial")
public class MandatariaJS extends EntidadComercialJS {

	private Boolean validaOnLine;
	
	protected MandatariaJS() { }

	public MandatariaJS(Mandataria modelo) {
		// modelo must be non-null, because its mutable collections are read to build the super
		// call.
		super(modelo, modelo.getTelefonosMutable(), modelo.getDireccionesMutable(), 
						modelo.getNodosPorEntidadMutable(),modelo.getEntidadRelacionesMutable());
	
		this.validaOnLine=modelo.getValidaOnLine();
	}
	public Boolean getValidaOnLine() {
		return validaOnLine;
	}

	protected void setValidaOnLine(Boolean validaOnLine) {
		this.validaOnLine = validaOnLine;
	}

}
