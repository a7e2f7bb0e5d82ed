/*
 * Holds one ItemPedido as a row of the main purchase-order grid, built on ComprasBaseGridRow. Many
 * getters are overridden only to attach column metadata: resource-key labels, editability, widths
 * and number formats. They return the base value unchanged. Rentabilidad is recalculated from
 * getCostoConIva() and getPrecioVenta() after each of three calls: the ItemPedido constructor,
 * set(ItemPedido) and setCosto. The no-argument constructor does not calculate it. The grid is
 * multiselect and discardable, which matches the selected and discarded columns that open the
 * column order.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.math.BigDecimal;

@Grid(multiselect = true, discardable = true)
@GridColumnOrder(order = { "selected", "discarded", "nombreProducto", "cantidad", "proveedorNombre", "stock", "stockPendiente", "stockEnProveedor",
        "ventaMedia", "precioBase", "costo", "unidadesVendidas", "unidadesVales", "unidadesEncargadas", "unidadesTransferencia", "unidadesAjusteStock",
        "faltantePedidoPrevio", "conOferta", "tienePadre", "editado", "condicionManual", "rubro", "fabricante", "ubicacion", "precioVenta",
        "precioPromedioPonderado", "rentabilidad", "criterioReposicion", "condicionesCompra", "condicionCompra1", "condicionCompra2", "condicionCompra3",
        "condicionCompra4", "cantidad1Esperado", "cantidad2Esperado", "fechaHora" })
public class ItemPedidoComprasGridRow extends ComprasBaseGridRow {

    // COL_CANTIDAD and COL_COSTO match property names used in the column order.
    public final static String COL_CANTIDAD = "cantidad";

    public final static String COL_PRECIO = "precio";

    public final static String COL_COSTO = "costo";

    // Backs the editable "DS" column and starts as false. It is separate from the inherited
    // selection state.
    private boolean discarded;

    @GridColumn(label = "DS -/", editableChecker = TrueEditable.class, width = 40, sortable = true)
    public boolean isDiscarded() {
        return discarded;
    }

    // Only adds column metadata, with cell colour decided by EstadoColor. The value comes from the
    // base class.
    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CostoFinal", toolTipText = "Costo Final(sin iva)", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true, cellColor = EstadoColor.class)
    public BigDecimal getCosto() {
        return super.getCosto();
    }

    // super.setCosto runs before the recalculation, so rentabilidad is computed from the updated
    // state and not from the previous cost.
    @Override
    public void setCosto(BigDecimal costo) {
        super.setCosto(costo);
        super.setRentabilidad(calcularRentabilidad(getCostoConIva(), getPrecioVenta()));
    }

    public void setDiscarded(boolean discarded) {
        this.discarded = discarded;
    }

    private boolean conOferta;

    // Read-only column (no editableChecker), shown with the non-editable cell colour.
    @GridColumn(label = "Ofe", width = 30, wrapText = false, sortable = true, cellColor = ItemPedidoSugeridoGridRow.NonEditableCellColor.class)
    public boolean isConOferta() {
        return conOferta;
    }

    public void setConOferta(boolean conOferta) {
        this.conOferta = conOferta;
    }

    private boolean tienePadre;

    @GridColumn(label = "Padre", width = 30, wrapText = false, sortable = true, cellColor = ItemPedidoSugeridoGridRow.NonEditableCellColor.class)
    public boolean isTienePadre() {
        return tienePadre;
    }

    public void setTienePadre(boolean tienePadre) {
        this.tienePadre = tienePadre;
    }

    private boolean editado;

    // Unlike Ofe and Padre, this column is marked editable, so the grid can toggle it.
    @GridColumn(label = "Edi", editableChecker = TrueEditable.class, width = 30, wrapText = false, sortable = true, cellColor = ItemPedidoSugeridoGridRow.NonEditableCellColor.class)
    public boolean isEditado() {
        return editado;
    }

    public void setEditado(boolean editado) {
        this.editado = editado;
    }

    // This override and the four condicionCompra overrides below only make the base values
    // editable 75-wide columns. Nothing is stored here.
    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.CondicionCompra", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
    public String getCondicionesCompra() {
        return super.getCondicionesCompra();
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc1", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
    public BigDecimal getCondicionCompra1() {
        return super.getCondicionCompra1();
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc2", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
    public BigDecimal getCondicionCompra2() {
        return super.getCondicionCompra2();
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc3", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
    public BigDecimal getCondicionCompra3() {
        return super.getCondicionCompra3();
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Desc4", editableChecker = TrueEditable.class, width = 75, wrapText = false, sortable = true)
    public BigDecimal getCondicionCompra4() {
        return super.getCondicionCompra4();
    }

    // Both expected-quantity columns use "#,##0", so they show no decimals. For example, 12.5 is
    // rounded to a whole number for display.
    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant1", editableChecker = TrueEditable.class, width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getCantidad1Esperado() {
        return super.getCantidad1Esperado();
    }

    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.Cant2", editableChecker = TrueEditable.class, width = 55, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public BigDecimal getCantidad2Esperado() {
        return super.getCantidad2Esperado();
    }

    // Read-only column shown with five decimal places, for example 0.04167.
    @Override
    @GridColumn(label = "@@com.brinovik.ftpos.commons.gridrows.VentaMedia", width = 75, numberFormatPattern = "###0.00000", wrapText = false, sortable = true)
    public BigDecimal getVentaMedia() {
        return super.getVentaMedia();
    }

    // Leaves rentabilidad uncalculated. Calling set(ItemPedido) afterwards fills the item and
    // computes it.
    public ItemPedidoComprasGridRow() {
    }

    // The base constructor must load the item first, because the rentabilidad calculation reads
    // cost and sale price from it.
    public ItemPedidoComprasGridRow(ItemPedido ip) {
        super(ip);
        super.setRentabilidad(calcularRentabilidad(getCostoConIva(), getPrecioVenta()));
    }

    // Replaces the row's item, then recomputes rentabilidad so it matches the new cost and price.
    // Swapping the two steps would keep the old figure.
    public void set(ItemPedido ip) {
        super.setItemValor(ip);
        super.setRentabilidad(calcularRentabilidad(getCostoConIva(), getPrecioVenta()));
    }

    // A cast of the inherited item value. It throws ClassCastException if that value is some other
    // ItemValor type.
    public ItemPedido getItemPedido() {
        return (ItemPedido) getItemValor();
    }

    public String getDisplayText() {
        return getNombreProducto();
    }

    // Requires an ItemPedido to have been set, through the constructor or set(ItemPedido).
    public Long getId() {
        return getItemPedido().getId();
    }

}
