/*
 * Loads traceable units for a fixed list of products into TzSearchGridRow rows. search() reads the
 * current text filter for each product and lets the manager try to parse it as an expiry date. It
 * then queries units by product, text or date, the batch flag and the parent nodes, and sorts the
 * combined rows. getBatchSize returns 0 and getMaxSearches returns 1.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TzAsyncProvider extends AsyncProvider<TzSearchGridRow> {

  private final IUnidadTrazableManager manager;
  private final ICoreManager coreManager;
  private final List<Producto> productos;
  private final boolean esLote;

  public TzAsyncProvider(IUnidadTrazableManager manager, ICoreManager coreManager, List<Producto> productos, boolean esLote) {
    this.manager = manager;
    this.productos = productos;
    this.esLote = esLote;
    this.coreManager = coreManager;
  }

  @Override
  protected IPaginableManager getManager() {
    return manager;
  }

  @Override
  public List<TzSearchGridRow> search() {
    ArrayList<TzSearchGridRow> result = new ArrayList<TzSearchGridRow>();
    // An empty product list gives an empty result without calling the manager.
    if (!productos.isEmpty()) {
      for (Producto producto : productos) {

        Calendar vencimiento = manager.filtroFecha(getFilter().getTextFilter());
        // When the filter parses as a date, the text is dropped and only the date is sent;
        // otherwise the raw text is sent and the date is null.
        String textoBusqueda = vencimiento == null ?
            getFilter().getTextFilter() : null;

        List<UnidadTrazable> elementos =
            manager.getUnidadesTrazablesLotePorProducto(
                producto, textoBusqueda, vencimiento, esLote, false, coreManager.getNodoManager().getParentNodes());
        for (UnidadTrazable elem: elementos) {
          TzSearchGridRow row = new TzSearchGridRow(elem);
          result.add(row);
        }
      }
    }
    // Rows from all products are merged and sorted together by TzSearchGridRow's natural order,
    // not grouped per product.
    Collections.sort(result);
    return result;
  }

  @Override
  public int getBatchSize() {
    return 0;
  }

  public int getMaxSearches() {
    return 1;
  }
}
