/*
 * Searches for products to add to an active order and marks the ones already picked in the owning
 * dialog as selected. The query asks for prices, groups, stock and images in one call. Each
 * product's stock is then filled again over the session node's visible deposits before its row is
 * built.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleAsyncProvider;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoActivoInsertAsyncProvider extends ProductoMultipleAsyncProvider<ItemPedidoActivoInsertGridRow> {

    public ItemPedidoActivoInsertAsyncProvider(IProductoManager manager, INodoManager nodoManager) {
        super(manager, nodoManager);
    }

    public List<ItemPedidoActivoInsertGridRow> search() {
        List<Long> idsGrupos = getIdGrupos();

        ArrayList<ItemPedidoActivoInsertGridRow> result = new ArrayList<>();
        String textFilter = getFilter().getTextFilter();
        // Uses the same threshold as the other product searches: at least three characters of text
        // or one group id, otherwise an empty list.
        if ((textFilter != null && textFilter.length() >= 3) || !idsGrupos.isEmpty()) {
            Nodo nodoSesion = nodoManager.getNodoSesion();

            ProductoFiltro filtro = ProductoFiltro.crear()
                    .conTextoBusqueda(textFilter)
                    .conNodo(nodoSesion)
                    .conIdsGrupos(idsGrupos);

            ProductoResultado resultado = ProductoResultado.crear()
                    .conPrecios()
                    .conGrupos()
                    .conStock()
                    .conImagen();

            List<Producto> elementos = manager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, resultado, true);
            for (Producto producto : elementos) {
                ItemPedidoActivoInsertGridRow grupoSearchGridRow = new ItemPedidoActivoInsertGridRow(producto);
                // Stock is summed over all visible deposits and copied into the row.
                manager.fillStock(producto, nodoSesion, manager.getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
                grupoSearchGridRow.setStock(producto.getStockActualTodosLosDepositos());

                // Marks the row selected when any accumulated row has the same id. The loop goes
                // on after a match, so duplicates just set the flag again, and each product scans
                // the whole accumulated list.
                for (ItemPedidoActivoInsertGridRow row : dialog.rowsAcumuladas) {
                    if (row.getId().equals(grupoSearchGridRow.getId())) {
                        grupoSearchGridRow.setSelected(true);
                    }
                }

                result.add(grupoSearchGridRow);
            }
            return result;
        }
        return result;
    }
}
