/*
 * Shows a Valor as a grid row whose document number is the Valor's id as text, next to a type
 * label supplied by the caller. The number column comes first, then the type.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

@GridColumnOrder(order = {"numero", "tipo"})
public class DetallePedidoSearchGridRow extends BaseSearchGridRow<Valor> implements
		OneLineBigHeaderFTPosConfiguredGridRow {

	private String nroDoc;
	private String tipo;
	
	public DetallePedidoSearchGridRow(Valor valor, String tipo) {
		super(valor);
		// The id must be non-null; for example, an id of 42 is shown as "42".
		this.nroDoc = valor.getId().toString();
		this.tipo = tipo;
	}

	@GridColumn(label="Nro. Documento", width=100, wrapText=false, sortable = true)
	public String getNumero() {
		return nroDoc;
	}
	
	
	@GridColumn(label="Tipo Documento", width=100, wrapText = false, sortable = true)
	public String getTipo(){
		return tipo;
	}
	
}
