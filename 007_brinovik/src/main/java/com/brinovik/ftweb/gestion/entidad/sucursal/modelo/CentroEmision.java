/*
 * Models an emission center entity whose numeric code is stored as the inherited string codigo;
 * the two CentroEmision methods convert between that string and a Long.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class CentroEmision extends Entidad {

	private static final long serialVersionUID = 1929017199611267576L;

	private TipoCentroEmision tipoCentroEmision;

	public static final Long TIPO_ENTIDAD = new Long(14);

	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	public TipoCentroEmision getTipoCentroEmision() {
		return tipoCentroEmision;
	}

	public void setTipoCentroEmision(TipoCentroEmision tipoEmision) {
		this.tipoCentroEmision = tipoEmision;
	}

	/**
	 * Parses codigo, so "0005" gives 5. Text that is not a number gives null, and so does a null
	 * codigo, because Long.valueOf throws NumberFormatException for it.
	 */
	public Long getCodigoCentroEmision() {
		Long cod = null;
		try {
			cod = Long.valueOf(getCodigo());
		} catch (NumberFormatException e) {
			// se toma nulo cuando no es un nro
		}
		return cod;
	}

	public void setCodigoCentroEmision(Long codigo) {
		// Null and zero are both stored as a null code, so setting 0 later reads back as null.
		setCodigo((codigo != null && codigo.longValue() != 0L) ? codigo.toString() : null);
	}
}
