/*
 * Grid row for suggested orders that reuses the base order row and changes only the column setup.
 * The selection column is listed first, and order number, transmission mode, both dates, state and
 * creating user are in the ignore list.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.grid.annotation.GridColumnIgnored;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;
import java.util.Calendar;

@GridColumnOrder(order = {"selected", "proveedorPedido", "usuarioModificacion"})
@GridColumnIgnored(ignore = {"numeroPedido", "modoTransmision", "fechaCreacion", "fechaModificacion",
    "estado", "usuarioCreacion"})
public class PedidoSugeridoBaseGridRow extends PedidosBaseGridRow {

    public PedidoSugeridoBaseGridRow(Valor valor, Long id, String modoTransmision, String numeroPedido, Calendar fechaCreacion, Calendar fechaModificacion, String estado, BigDecimal montoPrincipal, String proveedorPedido, String usuarioCreacion, String usuarioModificacion, Entidad proveedor) {
        super(valor, id, modoTransmision, numeroPedido, fechaCreacion, fechaModificacion, estado, montoPrincipal, proveedorPedido, usuarioCreacion, usuarioModificacion, proveedor);
    }

    // Keeps the base ordering by numeroPedido, even though that column is in this grid's ignore
    // list.
    @Override
    public int compareTo(PedidosBaseGridRow row) {
        return super.compareTo(row);
    }
}
