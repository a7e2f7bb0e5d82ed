/*
 * Commercial entity that always reports type id 4 through getIdTipoEntidad and adds one nullable
 * flag, validaOnLine.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;


public class MandatariaBase extends EntidadComercial {
	private static final long serialVersionUID = -7404903193578362449L;
	
	private Boolean validaOnLine;
	
	public MandatariaBase() {
        super();
    }

    public Boolean getValidaOnLine() {
        return validaOnLine;
    }

    public void setValidaOnLine(Boolean _validaOnLine) {
        this.validaOnLine = _validaOnLine;
    }
    
	/**
	 * Shared by every instance; the override below returns it without consulting stored data.
	 */
	public static final Long TIPO_ENTIDAD = new Long(4);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
}
