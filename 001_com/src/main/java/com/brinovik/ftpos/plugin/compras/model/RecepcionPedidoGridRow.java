/*
 * Single-selection grid row for receiving orders. It adds three things to the base order columns:
 * an editable selection checkbox, an item count and the Valor's notes. The item count is read from
 * the Valor's item list only when the value manager reports that list as initialized; otherwise
 * the stored number is returned.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * multiselect is false here, and the ignore list below is empty, unlike the base class, which
 * lists selected.
 */
@Grid(multiselect = false)
@GridColumnOrder(order = {"selected", "estado", "proveedorPedido", "modoTransmision", "numeroPedido", "fechaCreacion", "fechaModificacion",
    "usuarioCreacion", "usuarioModificacion", "items", "observaciones"})
@GridColumnIgnored(ignore = {})
public class RecepcionPedidoGridRow extends PedidosBaseGridRow {

    private Integer items;

    public RecepcionPedidoGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion, String usuarioModificacion) {
        super(valor, id, modoTransmision, numeroPedido, fechaCreacion, fechaModificacion, estado, montoPrincipal, proveedorPedido, usuarioCreacion, usuarioModificacion);
    }

    @Override
    public int compareTo(PedidosBaseGridRow row) {
        return super.compareTo(row);
    }

    public Pedido getPedido() {
        // Casts the base Valor, so the row must be built with a Pedido, or this throws
        // ClassCastException.
        return (Pedido) super.getValor();
    }

    // Overridden only to attach the column annotation with TrueEditable as its editable checker;
    // the selected state itself comes from the base class.
    @Override
    @GridColumn(label = "SP *+", toolTipText = "'*' Selección por Proveedor. '+' Selección unitaria", editableChecker = TrueEditable.class,
            width = 40, sortable = true)
    public boolean isSelected() {
        return super.isSelected();
    }

    @GridColumn(label = "Items", width = 50, wrapText = false, sortable = true, numberFormatPattern = "#,##0")
    public Integer getItems() {
        // If valor or its item list is null, or the list is not initialized, the stored count is
        // returned unchanged; it comes from setItems or an earlier call and may be null. An
        // initialized list of 7 items overwrites the stored count with 7.
        boolean isInitialized = (this.getValor() != null && this.getValor().getItemsValor() != null)
                ? ItemValorComprasController.getInstance().getCoreManager().getValorManager()
                        .isInitialized(this.getValor().getItemsValor())
                : false;
        if (isInitialized) {
            items = this.getValor().getItemsValor().size();
        }
        return items;
    }

    @GridColumn(label = "Observaciones", width = 250, wrapText = false, sortable = true)
    public String getObservaciones() {
        // Blank or null notes are shown as "", but a null valor throws NullPointerException.
        return StringUtils.isNotBlank(this.getValor().getObservaciones()) ? this.getValor().getObservaciones() : "";
    }

    public void setItems(Integer items) {
        this.items = items;
    }
}
