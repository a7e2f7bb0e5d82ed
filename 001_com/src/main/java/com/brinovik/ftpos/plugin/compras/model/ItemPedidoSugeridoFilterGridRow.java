/*
 * Read-only view of an ItemPedidoSugeridoGridRow for a filter grid, built through create or the
 * constructor, which pass the suggested row to the parent. Cantidad and Proveedor are read live
 * from the wrapped row through getItem, so edits made there appear here without copying. The
 * selected column is hidden and nombre is frozen.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@Grid(freezableColumn = "nombre")
@GridColumnOrder(order = { "nombre", "fabricante", 
		"stock", "precioVenta",
		 "cantidad", "proveedor" })
@GridColumnIgnored(ignore={"selected"})
public class ItemPedidoSugeridoFilterGridRow extends ItemPedidoComprasSearchGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

	public static ItemPedidoSugeridoFilterGridRow create(ItemPedidoSugeridoGridRow item) {
		return new ItemPedidoSugeridoFilterGridRow(item);
	}
	
	public ItemPedidoSugeridoFilterGridRow(ItemPedidoSugeridoGridRow item) {
		super(item);
	}
	
	@Override
	@GridColumn(label="Cantidad", width=200, sortable=true)
	public BigDecimal getCantidad() {
		// Delegates to the wrapped row instead of keeping a copy of the value.
		return getItem().getCantidad();
	}	
	
	@Override
	@GridColumn(label="Proveedor", width=200, sortable=true)
	public String getProveedor() {		
		return getItem().getProveedorNombre();
	}
	
}
