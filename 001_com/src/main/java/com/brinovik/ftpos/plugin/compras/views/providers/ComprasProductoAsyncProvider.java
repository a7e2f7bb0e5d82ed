/*
 * Supplies product rows for the purchase product search in two stages. search runs the query
 * synchronously and returns bare rows. A background thread then fills price, stock, groups and
 * replenishment data into the same Producto objects and copies them onto the rows, refreshing the
 * grid as it goes. An initial product in the filter is returned alone, already filled. A volatile
 * generation counter and interrupted flag let interrupt cancel the filler of an older search, and
 * the dialog's static fromPedidosSugeridos flag turns off supplier assignment and the
 * replenishment fill.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.ComprasProductoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.util.Profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ComprasProductoAsyncProvider extends AsyncProvider<ComprasProductoSearchGridRow> {

    private final IProductoManager<Producto, Grupo> manager;
    private final INodoManager nodoManager;
    /**
     * When non-null, every row gets this supplier and cannot edit it; when null, each row gets the
     * product's favourite supplier.
     */
    private final EntidadThin proveedor;

    /**
     * All five keys begin with this prefix, so search treats an entry under any of them as a group
     * id to restrict by.
     */
    public static final String GRUPO_FILTER_KEY = "filter.grupo";
    public static final String DROGA_FILTER_KEY = "filter.grupo.droga";
    public static final String DROGA_PRES_FILTER_KEY = "filter.grupo.drogapres";
    public static final String FABRICANTE_FILTER_KEY = "filter.grupo.fabricante";
    public static final String FAMILIA_FILTER_KEY = "filter.grupo.familia";

    private volatile boolean interrupted = false;

    /**
     * Incremented by interrupt; each filler thread captures the value when it is scheduled and
     * stops once the two differ.
     */
    private volatile int generation = 0;

    public ComprasProductoAsyncProvider(IProductoManager manager, INodoManager nodoManager, EntidadThin proveedor) {
        this.manager = manager;
        this.nodoManager = nodoManager;
        this.proveedor = proveedor;
    }

    protected boolean isFilterTextUpperCased() {
        return false;
    }

    public int getMaxSearches() {
        return Integer.MAX_VALUE;
    }

    protected IPaginableManager getManager() {
        return manager;
    }

    public List<ComprasProductoSearchGridRow> search() {
        Nodo nodoSesion = nodoManager.getNodoSesion();
        // An initial product skips the text query. Its price, manufacturer and stock over the
        // visible deposits are filled synchronously, and a singleton list is returned with no
        // background fill.
        if (getFilter().hasInitialObject()) {
            Producto productoInicial = (Producto) getFilter().getInitialObject();
            manager.fillPrecio(productoInicial, nodoSesion);
            Grupo fabricante = manager.getFabricante(productoInicial, nodoSesion);
            productoInicial.setFabricante(fabricante);
            ComprasProductoSearchGridRow row = new ComprasProductoSearchGridRow(productoInicial);
            manager.fillStock(productoInicial, nodoSesion, manager.getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
            row.setStock(productoInicial.getStockActualTodosLosDepositos());
            if (!ComprasProductoSearchDialog.fromPedidosSugeridos) {
                if (proveedor == null) {
                    Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(productoInicial, nodoSesion, false);
                    row.setProveedor(proveedorFavorito);
                } else {
                    row.setProveedor(proveedor);
                    row.setProveedorEditable(false);
                }
            }
            return Collections.singletonList(row);
        }
        List<Long> idsGrupos = new ArrayList<>();
        for (Map.Entry<String, Object> entry : getFilter().entrySet()) {
            String key = entry.getKey();
            // Values under these keys are cast straight to Long.
            if (key.startsWith(GRUPO_FILTER_KEY)) {
                idsGrupos.add((Long) entry.getValue());
            }
        }

        ArrayList<ComprasProductoSearchGridRow> result = new ArrayList<>();
        String textFilter = getFilter().getTextFilter();
        // Searches only when the text has at least three characters or a group is chosen: "ib"
        // alone returns an empty list, while "ibu" or any group id runs the query.
        if ((textFilter != null && textFilter.length() >= 3) || !idsGrupos.isEmpty()) {
            String task = Profiler.start("Búsqueda de productos");

            ProductoFiltro filtro = ProductoFiltro.crear()
                    .conTextoBusqueda(textFilter)
                    .conNodo(nodoSesion)
                    .conIdsGrupos(idsGrupos)
                    .conTipoBusquedaCompra();

            List<Producto> elementos = manager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, null, true);
            Profiler.endLog(task);

            // The rows wrap the same Producto instances the filler thread updates later, which is
            // how the deferred data reaches them.
            elementos.stream().forEach(p -> result.add(new ComprasProductoSearchGridRow(p)));

            scheduleFillProductos(elementos, result);
        }
        return result;
    }

    private void scheduleFillProductos(List<Producto> productos, List<ComprasProductoSearchGridRow> rows) {
        // Captured before the thread starts, so an interrupt issued after scheduling shows up as a
        // mismatch at the next checkpoint.
        final int gen = generation;
        Thread newThread = new Thread(() -> {

            try {
                if (productos.isEmpty()) {
                    return;
                }

                Long idFirst = productos.get(0).getId();
                String task = Profiler.start("Datos adicionales de productos. #" + idFirst);
                Nodo nodoSesion = nodoManager.getNodoSesion();

                // Each stage checks for cancellation before it runs. A cancelled search stops at
                // the next check, but a stage already running finishes.
                if (!isCancelled(gen)) {
                    manager.fillPrecio(productos, nodoSesion);
                    refreshGrid();
                }
                if (!isCancelled(gen)) {
                    manager.fillStock(productos, nodoSesion);
                    refreshGrid();
                }

                if (!isCancelled(gen)) {
                    manager.fillGrupos(productos, nodoSesion);
                    refreshGrid();
                }

                // No refresh follows this stage directly; the next refresh comes after the row
                // mapping.
                if (!isCancelled(gen) && !ComprasProductoSearchDialog.fromPedidosSugeridos) {
                    manager.fillPoliticaReposicionYProvForzado(productos, nodoSesion);
                }



                if (!isCancelled(gen)) {
                    rows.stream().forEach(r -> mapInfoFromProductToRow(r.getProducto(), nodoSesion, r));
                    refreshGrid();
                }
                Profiler.endLog(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "Fill additional products data.");

        newThread.start();
    }

    private void mapInfoFromProductToRow(Producto producto, Nodo nodoSesion, ComprasProductoSearchGridRow row) {
        row.setPrecioVenta(producto.getPrecioVentaNodo());
        row.setPrecioFinal(producto.getPrecioVentaNodo());
        // The update date is copied only when the product has a node price record that carries a
        // date.
        if (producto.getNodoPorProductoPrecio() != null && producto.getNodoPorProductoPrecio().getFechaActualizacion() != null) {
            row.setFechaActualizacion(producto.getNodoPorProductoPrecio().getFechaActualizacion().getTime());
        }
        row.setStock(producto.getStockActualTodosLosDepositos());
        if(!ComprasProductoSearchDialog.fromPedidosSugeridos) {
            if (proveedor == null) {
                Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(producto, nodoSesion, true);
                row.setProveedor(proveedorFavorito);
            } else {
                row.setProveedor(proveedor);
                row.setProveedorEditable(false);
            }
        }
    }

    public void beforeStartLoadingGrid() {
        // Clears only the flag, not the generation, so fillers scheduled before an interrupt stay
        // cancelled while those of new searches can run.
        interrupted = false;
    }

    private boolean isCancelled(int gen) {
        return interrupted || gen != generation;
    }

    @Override
    public void interrupt() {
        // Bumping the generation invalidates every filler already scheduled, even after
        // beforeStartLoadingGrid clears the flag.
        generation++;
        interrupted = true;
        super.interrupt();
    }
}
