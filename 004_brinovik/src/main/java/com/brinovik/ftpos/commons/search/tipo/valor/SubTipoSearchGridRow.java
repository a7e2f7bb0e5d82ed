/*
 * Grid row for a sub value type with two columns: the shortcut key of its parent value type and a
 * combined name.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

/**
 * Puts the key column first and the description second; the two constants match the property names
 * of the annotated getters.
 */
@GridColumnOrder(order = {SubTipoSearchGridRow.CODIGO_RAPIDO, SubTipoSearchGridRow.DESCRIPCION})
public class SubTipoSearchGridRow extends TipoBasicNodoSearchGridRow<SubTipoValor> {

	public static final String CODIGO_RAPIDO = "codigoRapido";
	public static final String DESCRIPCION = "descripcion";

	public SubTipoSearchGridRow(SubTipoValor sv) {
		super(sv);
	}

	@GridColumn(label="Tecla",width=60, hAlign=GridColumn.HorizontalAlignment.CENTER)
	public String getCodigoRapido() {
		// The key comes from the parent TipoValor, so sub types of the same parent show the same
		// key.
		return this.getTipo().getTipoValor().getCodigoRapido();
	}

	@Override
	@GridColumn(label="Tipo", width=400, sortable=true)
	public String getDescripcion() {
		SubTipoValor sv = this.getTipo();
		StringBuffer sb = new StringBuffer(sv.getNombre());
		TipoValor tv = sv.getTipoValor();
		// The parent description is added in brackets only when it differs from the sub type name:
		// "Debito" under "Tarjeta" shows "Debito (Tarjeta)", while a name equal to its parent's
		// description is shown alone.
		if (!tv.getDescripcion().equals(sv.getNombre())) {
			sb.append(" (").append(tv.getDescripcion()).append(")");
		}
		return sb.toString();
	}
}
