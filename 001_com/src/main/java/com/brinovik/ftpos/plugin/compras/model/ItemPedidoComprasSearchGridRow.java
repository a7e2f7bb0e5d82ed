/*
 * Shows an ItemPedidoSugeridoGridRow in a search grid, and every new row starts selected. No
 * values are copied: name, manufacturer, stock, sale price, quantity and supplier are all read
 * from the wrapped item on each call. The row also collects group ids through setIdsGrupos.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Grid(freezableColumn = "nombre")
@GridColumnOrder(order = { "selected", "nombre", "fabricante", "stock", "precioVenta", "cantidad", "proveedor" })
public class ItemPedidoComprasSearchGridRow extends AbstractBasicSearchGridRow<Basic> implements OneLineBigHeaderFTPosConfiguredGridRow {

    // Same as calling the constructor directly.
    public static ItemPedidoComprasSearchGridRow create(ItemPedidoSugeridoGridRow item) {
        return new ItemPedidoComprasSearchGridRow(item);
    }

    private final ItemPedidoSugeridoGridRow item;

    // Only grows: setIdsGrupos appends and nothing here clears the list. Calling it twice with the
    // same two-group set leaves four ids.
    private final List<Long> idsGrupos = new ArrayList<Long>();

    public ItemPedidoSugeridoGridRow getItem() {
        return item;
    }

    // Marks the row selected at creation, so it stays included unless the user unticks it.
    public ItemPedidoComprasSearchGridRow(ItemPedidoSugeridoGridRow item) {
        super();
        this.item = item;
        setSelected(true);
    }

    // Reaches the product through the item value, while getFabricante uses the wrapped row's own
    // getProducto().
    public Producto getProducto() {
        return getItem().getItemValor().getProducto();
    }

    public String getDisplayText() {
        return null;
    }

    public Long getId() {
        return getItem().getId();
    }

    @GridColumn(label = "Descripción", width = 350, wrapText = false, sortable = true)
    public String getNombre() {
        return getItem().getNombreProducto();
    }

    @GridColumn(label = "Fabricante", width = 200, wrapText = false, sortable = true)
    public String getFabricante() {
        // A null manufacturer shows as an empty cell.
        if (getItem().getProducto().getFabricante() != null) {
            return getItem().getProducto().getFabricante().getNombre();
        }
        return "";
    }

    // Shown without decimals, for example 1234.5 rounded to a whole number with a thousands
    // separator.
    @GridColumn(label = "Stock", width = 100, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getStock() {
        return getItem().getStock();
    }

    @GridColumn(label = "Precio Venta", width = 100, wrapText = false, sortable = true)
    public BigDecimal getPrecioVenta() {
        return getItem().getPrecioVenta();
    }

    @GridColumn(label = "Cantidad", editableChecker = TrueEditable.class, width = 200, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getCantidad() {
        // Read from the wrapped item each time, so changes made to the item's quantity appear
        // here.
        return getItem().getCantidad();
    }

    @GridColumn(label = "Proveedor", editableChecker = TrueEditable.class, width = 200, sortable = true)
    public String getProveedor() {
        return getItem().getProveedorNombre();
    }

    // Adds each group's id in iteration order. The set must be non-null, and an empty set adds
    // nothing.
    public void setIdsGrupos(Set<Grupo> grupos) {
        for (Grupo item : grupos) idsGrupos.add(item.getId());
    }

    // Returns the row's own list, not a copy, so changes the caller makes to it change this row.
    public List<Long> getIdsGrupos() {
        return idsGrupos;
    }

}
