/*
 * Maps each purchase item row of a given list to a confirmation row, keeping list order and
 * applying no filtering.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoConfirmGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoActivoConfirmAsyncProvider extends ExistingListAsyncProvider<ItemPedidoComprasGridRow, ItemPedidoActivoConfirmGridRow> {

    private List<ItemPedidoComprasGridRow> dataSource = null;

    public ItemPedidoActivoConfirmAsyncProvider(List<ItemPedidoComprasGridRow> dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    public List<ItemPedidoActivoConfirmGridRow> search() {
        // Each search rebuilds all rows from the current contents of the source list, so changes
        // to that list show up on the next search.
        List<ItemPedidoActivoConfirmGridRow> result = new ArrayList<ItemPedidoActivoConfirmGridRow>();
        for (ItemPedidoComprasGridRow item : dataSource) {
            result.add(ItemPedidoActivoConfirmGridRow.create(item, false));
        }

        return result;
    }
}
