/*
 * Adapts a product and its branch stock record into a grid row of two columns, product name then
 * stock, both marked non-editable through annotations. GridColumnOrder fixes the column order by
 * getter name. The getters read the wrapped objects on each call, so the row reflects whatever
 * those objects hold at that moment.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;

import java.math.BigDecimal;

@GridColumnOrder(order = { "producto", "stock" })
public class StockProductoSucursalGridRow implements DefaultFTPosConfiguredGridRow {
	private final Producto producto;
	private final StockProductoSucursal stockProductoSucursal;

	public StockProductoSucursalGridRow(Producto producto, StockProductoSucursal stockProductoSucursal) {
		this.producto = producto;
		this.stockProductoSucursal = stockProductoSucursal;
	}

	@GridColumn(label = "Producto", editableChecker = FalseEditable.class, width = 400)
	public String getProducto() {
		return this.producto.getNombre();
	}

	// Shown with thousands grouping and no decimal places, so 1234 appears as 1,234.
	@GridColumn(label = "Stock", editableChecker = FalseEditable.class, width = 50, numberFormatPattern = "#,##0")
	public BigDecimal getStock() {
		return this.stockProductoSucursal.getStock();
	}

}
