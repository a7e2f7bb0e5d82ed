/*
 * Converts a given list of order grid rows into search rows, one for each source row, in the same
 * order.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseSearchGridRow;

import java.util.ArrayList;
import java.util.List;

public class FusionPedidoActivoFilterAsyncProvider extends ExistingListAsyncProvider<PedidosBaseGridRow, PedidosBaseSearchGridRow> {

    private List<PedidosBaseGridRow> dataSource = null;

    public FusionPedidoActivoFilterAsyncProvider(List<PedidosBaseGridRow> dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns null rather than an empty list when the source list is null or empty, so callers
     * must handle a null result.
     */
    public List<PedidosBaseSearchGridRow> search() {
        List<PedidosBaseSearchGridRow> listado = null;
        if(dataSource != null && dataSource.size() > 0){
            listado = new ArrayList<PedidosBaseSearchGridRow>();
            for(PedidosBaseGridRow item:dataSource){
                listado.add(new PedidosBaseSearchGridRow(item));
            }
            return listado;
        }
        return listado;
    }
}
