/*
 * Shows a PedidosBaseGridRow inside a multiselect search grid. It passes null to the base search
 * row and reads every column from the wrapped row, using longer labels and wider columns than the
 * base grid. The wrapped row must be set before any column getter runs, because each getter
 * dereferences it.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.grid.OneLineBigHeaderFTPosConfiguredGridRow;
import com.brinovik.ftpos.commons.search.BaseMultiselectSearchGridRow;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.util.Calendar;

/**
 * Unlike the base row, "selected" is listed first and is not ignored, and numeroPedido comes
 * before the supplier.
 */
@GridColumnOrder(order = {"selected", "numeroPedido", "modoTransmision", "proveedorPedido", "fechaCreacion", "fechaModificacion",
    "estado", "usuarioCreacion", "usuarioModificacion"})
public class PedidosBaseSearchGridRow extends BaseMultiselectSearchGridRow<Valor> implements OneLineBigHeaderFTPosConfiguredGridRow {

    private PedidosBaseGridRow item;

    public static PedidosBaseSearchGridRow create(PedidosBaseGridRow item) {
        return new PedidosBaseSearchGridRow(item);
    }

    public PedidosBaseSearchGridRow(PedidosBaseGridRow item) {
        // The base search row gets no Valor; the wrapped row's valor can be reached only through
        // getItem().getValor().
        super(null);
        this.item = item;
    }

    // Returns null for both display text and id instead of taking them from the wrapped row.
    public String getDisplayText() {
        return null;
    }

    @Override
    public Long getId() {
        return null;
    }

    public PedidosBaseGridRow getItem() {
        return item;
    }

    public void setItem(PedidosBaseGridRow item) {
        this.item = item;
    }

    @GridColumn(label = "Nombre", width = 200, wrapText = false, sortable = true)
    public String getNumeroPedido() {
        return getItem().getNumeroPedido();
    }

    @GridColumn(label = "Fecha Creación", width = 100, wrapText = false, sortable = true)
    public Calendar getFechaCreacion() {
        return getItem().getFechaCreacion();
    }

    @GridColumn(label = "Fecha Modificación", width = 100, wrapText = false, sortable = true)
    public Calendar getFechaModificacion() {
        return getItem().getFechaModificacion();
    }

    @GridColumn(label = "Estado", width = 75, wrapText = false, sortable = true)
    public String getEstado() {
        return getItem().getEstado();
    }

    @GridColumn(label = "Proveedor", width = 100, wrapText = false, sortable = true)
    public String getProveedorPedido() {
        return getItem().getProveedorPedido();
    }

    @GridColumn(label = "Usuario Creación", width = 100, wrapText = false, sortable = true)
    public String getUsuarioCreacion() {
        return getItem().getUsuarioCreacion();
    }

    @GridColumn(label = "Usuario Modificación", width = 100, wrapText = false, sortable = true)
    public String getUsuarioModificacion() {
        return getItem().getUsuarioModificacion();
    }

    @GridColumn(label = "Transmisión", width = 100, wrapText = false, sortable = true)
    public String getModoTransmision() {
        return getItem().getModoTransmision();
    }

}
