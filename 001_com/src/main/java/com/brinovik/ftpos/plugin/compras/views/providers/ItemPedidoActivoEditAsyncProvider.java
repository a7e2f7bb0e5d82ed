/*
 * Maps each purchase item row of a given list to an editable row, one for each item, in list
 * order.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoEditGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoActivoEditAsyncProvider extends ExistingListAsyncProvider<ItemPedidoComprasGridRow, ItemPedidoActivoEditGridRow> {

    private List<ItemPedidoComprasGridRow> dataSource = null;

    public ItemPedidoActivoEditAsyncProvider(List<ItemPedidoComprasGridRow> dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Rebuilds every row from the current source list on each call. The filter is not consulted,
     * and an empty source gives an empty list.
     */
    public List<ItemPedidoActivoEditGridRow> search() {
        List<ItemPedidoActivoEditGridRow> result = new ArrayList<>();
        for (ItemPedidoComprasGridRow item : dataSource) {
            result.add(ItemPedidoActivoEditGridRow.create(item));
        }

        return result;
    }
}
