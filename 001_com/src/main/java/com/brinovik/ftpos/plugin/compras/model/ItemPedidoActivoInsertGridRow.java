/*
 * Extends the multiple-product search row with an editable quantity column. It reuses the parent's
 * selection and product columns and adds cantidad, placed last in the column order.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@GridColumnOrder(order = { "selected", "nombre", "fabricante", "stock", "precioVenta", "precioFinal", "nodo", "cantidad" })
public class ItemPedidoActivoInsertGridRow extends ProductoMultipleSearchGridRow implements OneLineBigHeaderFTPosConfiguredGridRow {

    private BigDecimal cantidad;

    // Stock is set after super(producto), so any stock the parent set is replaced with the total
    // across all deposits. Quantity starts at 1 until edited.
    public ItemPedidoActivoInsertGridRow(Producto producto) {
        super(producto);
        setStock(producto.getStockActualTodosLosDepositos());
        setCantidad(BigDecimal.ONE);
    }

    @GridColumn(label = "Cantidad", editableChecker = TrueEditable.class, width = 200, sortable = true)
    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }
}
