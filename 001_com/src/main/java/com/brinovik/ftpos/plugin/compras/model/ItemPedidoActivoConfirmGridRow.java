/*
 * Wraps an ItemPedidoComprasGridRow as a row in a confirmation grid. The constructor copies the
 * item's quantity, pending quantity and cost into local fields, which back the three editable
 * columns. The setters write only these fields, so editing a cell does not change the wrapped
 * item. The name, manufacturer, stock and supplier columns are read from the wrapped item on every
 * call. The annotations fix the column sequence by property name and freeze the "nombre" column.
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
@GridColumnOrder(order = { "nombre", "fabricante", "stock", "precioUnitario", "cantidad", "cantidadPendienteDeRecibir", "proveedor" })
public class ItemPedidoActivoConfirmGridRow extends AbstractBasicSearchGridRow<Basic> implements OneLineBigHeaderFTPosConfiguredGridRow {

    // Same as calling the constructor directly.
    public static ItemPedidoActivoConfirmGridRow create(ItemPedidoComprasGridRow item, boolean nuevo) {
        return new ItemPedidoActivoConfirmGridRow(item, nuevo);
    }

    private final ItemPedidoComprasGridRow item;

    // Seeded from the wrapped item's costo, not from a sale price. It can still be null, and the
    // getter shows null as zero.
    private BigDecimal precioUnitario;

    private BigDecimal cantidad;

    // Copied from the underlying ItemPedido rather than from the grid row itself.
    private BigDecimal cantidadPendienteDeRecibir;

    private final boolean nuevo;

    public ItemPedidoComprasGridRow getItem() {
        return item;
    }

    // Both item and item.getItemPedido() must be non-null, because they are dereferenced here. The
    // values are copied once, so later changes to the item do not reach these columns.
    public ItemPedidoActivoConfirmGridRow(ItemPedidoComprasGridRow item, boolean nuevo) {
        this.item = item;
        this.cantidad = this.item.getCantidad();
        this.cantidadPendienteDeRecibir = this.item.getItemPedido().getCantidadPendienteDeRecibir();
        this.precioUnitario = this.item.getCosto();
        this.nuevo = nuevo;
    }

    public Producto getProducto() {
        return getItem().getItemValor().getProducto();
    }

    @GridColumn(label = "Descripción", width = 350, wrapText = false, sortable = true)
    public String getNombre() {
        return getItem().getNombreProducto();
    }

    @GridColumn(label = "Fabricante", width = 200, wrapText = false, sortable = true)
    public String getFabricante() {
        // getProducto() must be non-null. Only the manufacturer is null-checked, and a null
        // manufacturer shows as an empty cell.
        if (getItem().getItemValor().getProducto().getFabricante() != null) {
            return getItem().getItemValor().getProducto().getFabricante().getNombre();
        }
        return "";
    }

    @GridColumn(label = "Stock", width = 100, wrapText = false, sortable = true)
    public BigDecimal getStock() {
        return getItem().getStock();
    }

    @GridColumn(label = "Precio Unitario", editableChecker = TrueEditable.class, width = 100, wrapText = false, sortable = true)
    public BigDecimal getPrecioUnitario() {
        // If the item's cost was null, or setPrecioUnitario(null) was called, the column shows 0
        // instead of a blank.
        return this.precioUnitario != null ? this.precioUnitario : BigDecimal.ZERO;
    }

    public void setPrecioUnitario(BigDecimal precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    @GridColumn(label = "Cantidad", editableChecker = TrueEditable.class, width = 200, sortable = true)
    public BigDecimal getCantidad() {
        // Unlike the price column, a null here is returned as is.
        return this.cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    @GridColumn(label = "En Falta", editableChecker = TrueEditable.class, width = 200, sortable = true)
    public BigDecimal getCantidadPendienteDeRecibir() {
        return this.cantidadPendienteDeRecibir;
    }

    public void setCantidadPendienteDeRecibir(BigDecimal cantidadPendienteDeRecibir) {
        this.cantidadPendienteDeRecibir = cantidadPendienteDeRecibir;
    }

    @GridColumn(label = "Proveedor", width = 200, sortable = true)
    public String getProveedor() {
        return getItem().getProveedorNombre();
    }

    // Fixed at creation through create or the constructor, and never changed afterwards.
    public boolean isNuevo() {
        return nuevo;
    }

}
