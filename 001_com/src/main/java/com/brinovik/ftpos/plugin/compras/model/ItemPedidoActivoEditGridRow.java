/*
 * Wraps an ItemPedidoComprasGridRow as a row in an edit grid, where only the quantity column can
 * be changed. The quantity is copied from the item once, at construction. The setter writes only
 * that copy, so editing the cell does not change the wrapped item. Every other column, including
 * sale price, is read from the wrapped item on each call. getDisplayText and getId both return
 * null.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;

@Grid(freezableColumn = "nombre")
@GridColumnOrder(order = { "nombre", "fabricante", "stock", "precioVenta", "cantidad", "proveedor" })
public class ItemPedidoActivoEditGridRow extends AbstractBasicSearchGridRow<Basic> implements OneLineBigHeaderFTPosConfiguredGridRow {

    // Same as calling the constructor directly.
    public static ItemPedidoActivoEditGridRow create(ItemPedidoComprasGridRow item) {
        return new ItemPedidoActivoEditGridRow(item);
    }

    private final ItemPedidoComprasGridRow item;

    // Starts as the wrapped item's quantity. After that, it holds only what the grid writes
    // through setCantidad.
    private BigDecimal cantidad;

    public ItemPedidoComprasGridRow getItem() {
        return item;
    }

    // item must be non-null, because it is dereferenced to seed cantidad.
    public ItemPedidoActivoEditGridRow(ItemPedidoComprasGridRow item) {
        this.item = item;
        this.cantidad = this.item.getCantidad();
    }

    public Producto getProducto() {
        return getItem().getItemValor().getProducto();
    }

    // Returns null, unlike ItemPedidoComprasGridRow, which returns the product name.
    public String getDisplayText() {
        return null;
    }

    @GridColumn(label = "Descripción", width = 350, wrapText = false, sortable = true)
    public String getNombre() {
        return getItem().getNombreProducto();
    }

    @GridColumn(label = "Fabricante", width = 200, wrapText = false, sortable = true)
    public String getFabricante() {
        // A null manufacturer shows as an empty string, but getProducto() itself must be non-null.
        if (getItem().getItemValor().getProducto().getFabricante() != null) {
            return getItem().getItemValor().getProducto().getFabricante().getNombre();
        }
        return "";
    }

    @GridColumn(label = "Stock", width = 100, wrapText = false, sortable = true)
    public BigDecimal getStock() {
        return getItem().getStock();
    }

    @GridColumn(label = "Precio Venta", width = 100, wrapText = false, sortable = true)
    public BigDecimal getPrecioVenta() {
        // Read from the wrapped item on each call, with no local copy, so it cannot be edited
        // here.
        return getItem().getPrecioVenta();
    }

    @GridColumn(label = "Cantidad", editableChecker = TrueEditable.class, width = 200, sortable = true)
    public BigDecimal getCantidad() {
        return this.cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    @GridColumn(label = "Proveedor", width = 200, sortable = true)
    public String getProveedor() {
        return getItem().getProveedorNombre();
    }

    // Returns null instead of delegating to the wrapped item's id.
    public Long getId() {
        return null;
    }

}
