/*
 * Adds a node-name column to the basic grid row for order types.
 */
package com.brinovik.ftpos.commons.search.tipo.pedido;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;

public class TipoPedidoSearchGridRow  extends TipoBasicNodoSearchGridRow<TipoPedido>{

	public TipoPedidoSearchGridRow(TipoPedido tp) {
		super(tp);
	}
	
	@GridColumn(label="Nodo", width=300, wrapText=false, sortable=true)
	public String getNodo() {
		return getBaseEntity().getNodo().getNombre();
	}	
}
