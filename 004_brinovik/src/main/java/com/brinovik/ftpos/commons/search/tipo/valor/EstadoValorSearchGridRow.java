/*
 * Grid row for a value state that shows the inherited description in one column, 400 wide.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

public class EstadoValorSearchGridRow extends TipoBasicNodoSearchGridRow<EstadoValor>  {
	
	public EstadoValorSearchGridRow(EstadoValor sv) {
		super(sv);
	}

	/**
	 * The column label is a message key, not literal text; the override exists only to carry the
	 * annotation.
	 */
	@Override
	@GridColumn(label="@@com.brinovik.ftweb.model.constant.Commons.EstadoValor", width=400)
	public String getDescripcion() {
		return super.getDescripcion();
	}
	
}
