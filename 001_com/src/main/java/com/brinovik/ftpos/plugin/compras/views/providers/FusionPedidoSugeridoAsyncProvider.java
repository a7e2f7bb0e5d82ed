/*
 * Turns a given list of suggested orders into grid rows, one for each order in list order. The
 * active-order manager first initializes each order with its own items.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.plugin.compras.model.FusionPedidoSugeridoGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;

import java.util.ArrayList;
import java.util.List;

public class FusionPedidoSugeridoAsyncProvider extends ExistingListAsyncProvider<Pedido, FusionPedidoSugeridoGridRow> {

    private List<Pedido> dataSource = null;

    private final IPedidoActivoManager manager;

    public FusionPedidoSugeridoAsyncProvider(List<Pedido> dataSource, IPedidoActivoManager manager) {
        super(dataSource);
        this.dataSource = dataSource;
        this.manager = manager;
    }

    public List<FusionPedidoSugeridoGridRow> search() {

        List<FusionPedidoSugeridoGridRow> list = new ArrayList<>();
        for (Pedido pedido : dataSource) {

            // Runs before the row is built, so the row sees the initialized order; the call is
            // repeated for every order on each search.
            manager.initialize(pedido, pedido.getItemsValor());

            FusionPedidoSugeridoGridRow item = new FusionPedidoSugeridoGridRow(pedido);
            list.add(item);
        }
        return list;
    }
}
