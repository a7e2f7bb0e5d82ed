/*
 * A grid row that wraps one TipoBasicNodo. Its single "Tipo" column and its display text both read
 * the description from the wrapped value.
 */
package com.brinovik.ftpos.commons.search.tipo;

import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

public class TipoBasicNodoSearchGridRow<TIPO extends TipoBasicNodo> extends BaseSearchGridRow<TIPO> {

	public TipoBasicNodoSearchGridRow(TIPO cuenta) {
		super(cuenta);
	}

	@GridColumn(label = "Tipo", width = 400)
	public String getDescripcion() {
		return getTipo().getDescripcion();
	}

	@SuppressWarnings("unchecked")
	public TIPO getTipo(){
		return this.getBaseEntity();
	}
	
	@Override
	public String getDisplayText() {
		return this.getTipo().getDescripcion();
	}

}
