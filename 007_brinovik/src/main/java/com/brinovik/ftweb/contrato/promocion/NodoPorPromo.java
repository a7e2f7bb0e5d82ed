/*
 * Extends the generic node link with a promotion validity window held as two Calendar bounds.
 * Promo creates instances of it, and the setters store any value as given, with no ordering or
 * null check.
 */
package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Calendar;

/**
 * Vínculo entre un nodo y una promoción, con su período de vigencia.
 */
public class NodoPorPromo extends NodoPorEntidad {
	
	private static final long serialVersionUID = -3608928615440397153L;
	
	private Calendar vigenciaDesde;
	
	private Calendar vigenciaHasta;

	public Calendar getVigenciaDesde() {
		return vigenciaDesde;
	}

	public void setVigenciaDesde(Calendar vigenciaDesde) {
		this.vigenciaDesde = vigenciaDesde;
	}

	public Calendar getVigenciaHasta() {
		return vigenciaHasta;
	}

	public void setVigenciaHasta(Calendar vigenciaHasta) {
		this.vigenciaHasta = vigenciaHasta;
	}

}
