/*
 * Concrete grid row for TipoEntidad results, giving the entity box and dialog a row class.
 */
package com.brinovik.ftpos.commons.search.tipo.entidad;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

public class TipoEntidadSearchGridRow extends TipoBasicSearchGridRow<TipoEntidad> {
	public TipoEntidadSearchGridRow(TipoEntidad tipo) {
		super(tipo);
	}
}
