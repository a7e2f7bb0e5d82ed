/*
 * Lists the invoices and delivery notes linked to a purchase order as rows of one grid, each row
 * tagged with its kind.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.plugin.compras.model.DetallePedidoSearchGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.List;

public class DetallePedidoAsyncProvider extends AsyncProvider<DetallePedidoSearchGridRow> {

    private final Valor pedido;
    private final IValorManager valorManager;

    public DetallePedidoAsyncProvider(IValorManager valorManager, Valor pedido, Nodo nodoSession) {
        this.pedido = pedido;
        this.valorManager = valorManager;
    }

    /**
     * Invoices come first, then delivery notes, each in the order the manager returns them; an
     * order with neither yields an empty list. No filter is read, so every call returns the full
     * set.
     */
    public List<DetallePedidoSearchGridRow> search() {
        ArrayList<DetallePedidoSearchGridRow> result = new ArrayList<>();

        List<? extends Factura> facturas = valorManager.getFacturas(pedido);
        for (Factura factura : facturas) {
            DetallePedidoSearchGridRow newItem = new DetallePedidoSearchGridRow(factura, "Factura");
            result.add(newItem);
        }
        List<? extends Valor> remitos = valorManager.getRemitos(pedido);
        for (Valor remito : remitos) {
            DetallePedidoSearchGridRow newItem = new DetallePedidoSearchGridRow(remito, "Remito");
            result.add(newItem);
        }

        return result;
    }

    /**
     * Overridden with an empty body, so the inherited grid loading does not run through this
     * provider.
     */
    public <T> void startLoadingGrid(Class<T> clazz, AbstractGridBuilder<DetallePedidoSearchGridRow> gridBuilder) {
    }

    protected IPaginableManager getManager() {
        return null;
    }

    protected boolean isFilterTextUpperCased() {
        return false;
    }
}
