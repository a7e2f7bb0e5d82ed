/*
 * Resolves purchase conditions and price-list items for products per supplier and node, mostly by
 * delegating to HelperListaPrecioProveedor and the INodoGrupoListaProveedorDAO and memoising
 * results in five ExpirableCache instances. Node configurations come from getConfiguraciones,
 * ordered by prioridad and cached per node, and findByProveedorProducto combines them with the
 * product's groups from productoManager to pick the first configuration and price item that match.
 * findOneByProductoProveedor builds on findAllByProductoOneByProveedor, so the two share
 * cacheList. Batch lookups split product ids into chunks of MAX_PRODUCTOS_POR_CONSULTA and group
 * the returned items by product. Registered search listeners hear about empty list results only
 * when listEmpty is true.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.domain.dao.proveedor.INodoGrupoListaProveedorDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoNodoKey;
import com.brinovik.ftweb.gestion.producto.ProveedorProductoNodoKey;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class NodoGrupoListaProveedorManager extends SimpleManager<NodoGrupoListaProveedor> implements INodoGrupoListaProveedorManager<Producto> {

    /**
     * Upper bound on product ids sent in one DAO call by findItemsListaPrecioEnLote; 2500 distinct
     * ids become three calls of 1000, 1000 and 500 ids.
     */
    private static final int MAX_PRODUCTOS_POR_CONSULTA = 1000;

    /**
     * Filled only by findOneByProductoProveedor, which also stores a null value when the supplier
     * has no matching condition.
     */
    private final ExpirableCache<ProveedorProductoNodoKey<Producto>, ItemCondicionProveedor> cacheOneByProductoProveedor = new ExpirableCache(1200000L);	// La caché expira a los 20 minutos
    /**
     * Filled only by the deprecated three-argument findByProveedorProducto.
     */
    private final ExpirableCache<ProveedorProductoNodoKey<Producto>, ItemCondicionProveedor> cacheByProveedorProducto = new ExpirableCache(1200000L);	// La caché expira a los 20 minutos
    /**
     * Filled only by findByProductosProveedor, with one entry per product the helper answers.
     */
    private final ExpirableCache<ProveedorProductoNodoKey<Producto>, ItemCondicionProveedor> cacheByProductosProveedor = new ExpirableCache(1200000L);	// La caché expira a los 20 minutos
    /**
     * Keyed by product and node only; filled by findAllByProductoOneByProveedor and so read
     * indirectly by findOneByProductoProveedor as well.
     */
    private final ExpirableCache<ProductoNodoKey<Producto>, List<ItemCondicionProveedor>> cacheList = new ExpirableCache(1200000L);	// La caché expira a los 20 minutos
    /**
     * Holds each node's configurations sorted by prioridad; filled by getConfiguraciones, while
     * getConfiguracionesByNodoAndProveedor never touches it.
     */
    private final ExpirableCache<Nodo, List<NodoGrupoListaProveedor>> cacheList1 = new ExpirableCache(1200000L);	// La caché expira a los 20 minutos
    /**
     * Supplies the product's groups, the node manager used to find parent nodes, and the reloaded
     * price-list items used by findByProveedorProducto.
     */
    @Autowired
    private IProductoManager<Producto, Grupo> productoManager;

    /**
     * Gate for fireNoResultsSearchEvent in the list lookups; while it is false, empty results do
     * not reach the listeners.
     */
    private final Boolean listEmpty = false;
    /**
     * Plain ArrayList, so a listener added twice is kept twice and is called twice per event.
     */
    List<IProductoManager.SearchListener> searchListeners = new ArrayList<>();

    public NodoGrupoListaProveedorManager() {
        super(NodoGrupoListaProveedor.class);
    }

    public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
        this.productoManager = productoManager;
    }

    @Override
    public void setFiltroPorNodoManager(IFiltroPorNodoManager filtroPorNodoManager) {
        super.setFiltroPorNodoManager(filtroPorNodoManager);
    }

    @Override
    public List<ItemCondicionProveedor> findAllByProductoOneByProveedor(Producto producto, Nodo nodo, boolean descartaReglasSinPrecio) {

        // The key holds only product and node, so a list cached under one value of
        // descartaReglasSinPrecio is returned for the other value as long as it stays cached.
        ProductoNodoKey<Producto> key = new ProductoNodoKey(producto, nodo);
        // Se devuelve el resultado de la caché si existe
        List<ItemCondicionProveedor> cached = cacheList.get(key);
        if (cached != null) {
            return cached;
        }
        
        // En caso contrario, se obtiene la condición de compra
        List<ItemCondicionProveedor> result = HelperListaPrecioProveedor.findAllByProductoOneByProveedor(producto, nodo, descartaReglasSinPrecio);

        // Se introduce el resultado en caché y se devuelve
        cacheList.put(key, result);
        return result;
    }
    
    @Override
    public Entidad findProveedorFavoritoByProductoAndNodo(Producto producto, Nodo nodo, boolean descartaReglasSinPrecio) {
        
        // Not cached; every call goes straight to HelperListaPrecioProveedor.
        return HelperListaPrecioProveedor.getProveedorFavorito(producto, nodo, descartaReglasSinPrecio);
    }

    @Override
    public ItemCondicionProveedor findOneByProductoProveedor(Producto producto, Entidad proveedor, Nodo nodo) {

        // Uses its own cache rather than cacheByProveedorProducto even though the key type is the
        // same, so results from the two lookup strategies never mix.
        ProveedorProductoNodoKey<Producto> key = new ProveedorProductoNodoKey(proveedor, producto, nodo);
        // Se devuelve el resultado de la caché si existe
        ItemCondicionProveedor cached = cacheOneByProductoProveedor.get(key);
        if (cached != null) {
            return cached;
        }

        // En caso contrario, se obtiene la condición de compra
        List<ItemCondicionProveedor> listCondicionesCompra = findAllByProductoOneByProveedor(producto, nodo, true);
        for (ItemCondicionProveedor icp : listCondicionesCompra) {
            // Suppliers are compared with Entidad.equals, and the first matching entry in list
            // order wins.
            if (icp.getProveedor().equals(proveedor)) {
                // Se introduce el resultado en caché y se devuelve
                cacheOneByProductoProveedor.put(key, icp);
                return icp;
            }
        }
        
        cacheOneByProductoProveedor.put(key, null);
        return null;
    }
    
    /**
     * Answers many products at once: cache hits are collected first, the remaining products go to
     * the helper in a single call, and both parts are merged into one map keyed by product.
     */
    public Map<Producto, ItemCondicionProveedor> findByProductosProveedor(Collection<Producto> productos, Entidad proveedor, Nodo nodo) {
        
        List<Producto> nonCachedProducts = new ArrayList<>();
        Map<Producto, ItemCondicionProveedor> cachedMap = new HashMap<>();
        
        for (Producto producto : productos) {
            
            ProveedorProductoNodoKey<Producto> key = new ProveedorProductoNodoKey(proveedor, producto, nodo);
                
            // Se devuelve el resultado de la caché si existe
            ItemCondicionProveedor cached = cacheByProductosProveedor.get(key);
            if (cached != null) {
                cachedMap.put(producto, cached);
            }
            else
                nonCachedProducts.add(producto);
            
        }
        
        // Runs even when every product was a cache hit, in which case the helper receives an empty
        // list.
        Map<Producto, ItemCondicionProveedor> nonCachedMap = (Map<Producto, ItemCondicionProveedor>) HelperListaPrecioProveedor.findAllByProductos(nonCachedProducts, proveedor, nodo, true);
        // Only products present in the helper's map are cached; a product the helper leaves out is
        // queried again on the next call.
        for (Map.Entry<Producto, ItemCondicionProveedor> entry : nonCachedMap.entrySet()) {
            ProveedorProductoNodoKey<Producto> key = new ProveedorProductoNodoKey(proveedor, entry.getKey(), nodo);
            cacheByProductosProveedor.put(key, entry.getValue());
        }
        
        // Hits and misses are split per product, and a repeated input product is classified the
        // same way each time, so the two maps never share a key and putAll only adds entries.
        cachedMap.putAll(nonCachedMap);
        
        return cachedMap;
    }

    /**
     * Se cargan los items de la lista de precio dada y su listaPrecioForzado
     */
    @Override
    public ItemCondicionProveedor findByProveedorProducto(Entidad proveedor, Producto producto, Nodo nodo, ListaPrecio listaPrecioForzado) {

        // Not cached: groups and configurations are fetched on every call, and the forced price
        // list changes which items are matched.
        Set<Grupo> grupos = productoManager.getGrupos(producto, nodo);
        List<NodoGrupoListaProveedor> configuraciones = getConfiguraciones(nodo);

        // Passing true makes the private overload replace the product's loaded items with those
        // productoManager returns for listaPrecioForzado.
        ItemCondicionProveedor icp = findByProveedorProducto(configuraciones, proveedor, producto, grupos, listaPrecioForzado, true);

        return icp;
    }

    @Override
    @Deprecated
    public ItemCondicionProveedor findByProveedorProducto(Entidad proveedor, Producto producto, Nodo nodo) {

        // Cached per supplier, product and node; no forced price list takes part on this path, so
        // the product's already loaded items are matched.
        ProveedorProductoNodoKey<Producto> ppnk = new ProveedorProductoNodoKey(proveedor, producto, nodo);

        ItemCondicionProveedor cached = cacheByProveedorProducto.get(ppnk);
        if (cached != null) {
            return cached;
        }

        Set<Grupo> grupos = productoManager.getGrupos(producto, nodo);
        List<NodoGrupoListaProveedor> configuraciones = getConfiguraciones(nodo);

        // false keeps producto.getItemsListaPrecio() as the items to match, with no reload.
        ItemCondicionProveedor icp = findByProveedorProducto(configuraciones, proveedor, producto, grupos, null, false);

        cacheByProveedorProducto.put(ppnk, icp);

        return icp;
    }

    @Override
    public List<ListaPrecio> findListaPrecioByProducto(ProductoBase producto, Nodo nodo) {

        // The DAO query takes the product id as a long and the node's getCodigoJerarquico value
        // rather than the node entity.
        logger.debug(new StringBuilder("findListPrecioByProducto(")
                .append(producto.getNombre()).append(",").append(nodo.getNombre()).append(")").toString());
        // Se realiza la búsqueda a través del NodoPorGrupoListaProveedor
        List<ListaPrecio> list = ((INodoGrupoListaProveedorDAO) super.getDao())
                .findByProductoLista(producto.getId().longValue(), nodo.getCodigoJerarquico());

        // Si no se encuentra ninguna lista, se notifica a los listeners de búsqueda
        if ((list == null || list.isEmpty()) && listEmpty) {
            fireNoResultsSearchEvent();
        }

        // Resultado
        return list;
    }
    /**
     * Products without items get no entry, and the LinkedHashMap keeps the order in which product
     * ids first appear in the DAO results.
     */
    public Map<Long, List<ItemListaPrecio>> findItemsListaPrecioEnLote(Collection<? extends ProductoBase> productos, Nodo nodo) {
        final Map<Long, List<ItemListaPrecio>> itemsPorProducto = new LinkedHashMap<>();

        // Duplicates are dropped by id before batching, so each id is sent once; for example ids
        // 7, 7, 9 become the single batch [7, 9].
        final List<Long> idsProductos = getIds(productos).stream()
                .distinct()
                .collect(Collectors.toList());

        for (int desde = 0; desde < idsProductos.size(); desde += MAX_PRODUCTOS_POR_CONSULTA) {
            // subList is a view of idsProductos with its end clamped to the size, so with 2500 ids
            // the last batch covers indices 2000 to 2499.
            final List<Long> lote = idsProductos.subList(desde,
                    Math.min(desde + MAX_PRODUCTOS_POR_CONSULTA, idsProductos.size()));

            final List<ItemListaPrecio> items = ((INodoGrupoListaProveedorDAO) getDao())
                    .findItemsListaPrecioEnLote(lote, nodo.getCodigoJerarquico());

            // Items from every batch go into the same map, so a product's list keeps the DAO's
            // order within its batch.
            for (final ItemListaPrecio item : items) {
                itemsPorProducto
                        .computeIfAbsent(item.getProducto().getId(), id -> new ArrayList<>())
                        .add(item);
            }
        }

        return itemsPorProducto;
    }
    /**
     * Fetches the price items of all given products for one supplier in a single DAO call, with no
     * batching, and groups them by the ProductoBase object carried on each item.
     */
    public Map<ProductoBase, List<ItemListaPrecio>> findItemsListasPrecioProductos (Collection<? extends ProductoBase> productos, Entidad proveedor, Nodo nodo) {
        
        logger.debug(new StringBuilder("findListPrecioByProducto(productos,")
                .append(nodo.getNombre())
                .append(")")
                .toString());
        // Se realiza la búsqueda a través del NodoPorGrupoListaProveedor
        List<ItemListaPrecio> list
                = ((INodoGrupoListaProveedorDAO) super.getDao()).findByProductoLista(getIds(productos), proveedor, nodo.getCodigoJerarquico());

        // Si no se encuentra ningún item, se notifica a los listeners de búsqueda
        if ((list == null || list.isEmpty()) && listEmpty) {
            fireNoResultsSearchEvent();
        }

        Map<ProductoBase, List<ItemListaPrecio>> map = new HashMap<>();

        // Grouping relies on ProductoBase equality as a HashMap key; products with no items get no
        // entry.
        for (ItemListaPrecio ilp : list) {
            ProductoBase p = ilp.getProducto();
            List<ItemListaPrecio> listas = map.get(p);
            if (listas == null) {
                listas = new ArrayList<>();
                map.put(p, listas);
            }
            listas.add(ilp);
        }
        return map;
    }

    /**
     *
     * @param producto
     * @param proveedor
     * @param nodo
     * @return una lista de items listaPrecio del producto para el proveedor y el nodo
     */
    @Override
    public List<ItemListaPrecio> findItemsListaPrecioByProductoProveedorNodo(Producto producto, Entidad proveedor, Nodo nodo) {

        // Reuses the multi-product DAO query with a one-element id list holding producto.getId().
        logger.debug(new StringBuilder("findItemsListaPrecioByProductoProveedorNodo(")
                .append("producto,")
                .append(nodo.getNombre())
                .append(")")
                .toString());
        // Se realiza la búsqueda a través del NodoPorGrupoListaProveedor
        List<ItemListaPrecio> list
                = ((INodoGrupoListaProveedorDAO) super.getDao()).findByProductoLista(
                        Arrays.asList(new Long[]{producto.getId()}), proveedor, nodo.getCodigoJerarquico());

        // Resultado
        return list;
    }

    @Override
    public List<NodoGrupoListaProveedor> getConfiguraciones(Nodo nodo) {
        // Obtiene las configuraciones del nodo dado y sus padres, ordenadas por prioridad.

        List<NodoGrupoListaProveedor> list
                = cacheList1.get(nodo);
        // On a miss, the ids of the nodes returned by getParentNodes are queried, sorted by
        // prioridad, and the list is stored under the node for later calls.
        if (list == null) {
            //Obtenemos los ids de los nodos padres
            List<Long> idsNodos = getIds(this.productoManager.getNodoManager().getParentNodes(nodo));
            list = find(map("nodo.id", idsNodos), "prioridad");
            cacheList1.put(nodo, list);
        }
        return list;
    }

    /**
     * Runs the same prioridad-ordered query as getConfiguraciones but neither reads nor writes
     * cacheList1, so each call reflects current data.
     */
    @Transactional
    public List<NodoGrupoListaProveedor> getConfiguracionesByNodoAndProveedor (Nodo nodo, Proveedor proveedor) {
        List<NodoGrupoListaProveedor> list = new ArrayList(0);
        //Obtenemos los ids de los nodos padres
        List<Long> idsNodos = getIds(this.productoManager.getNodoManager().getParentNodes(nodo));
        list = find(map("nodo.id", idsNodos),"prioridad");
        return list;
    }
    
    /**
     * Builds one ItemCondicionProveedor for every pair of configuration and product price item
     * whose price list ids match and whose group is null or one of the product's groups; unlike
     * the private findByProveedorProducto it keeps every match, applies no price policy, and
     * orders results by configuraciones.
     */
    @Override
    @Transactional
    public List<ItemCondicionProveedor> findCondicionesByProductoNodoProveedor(Producto producto, Nodo nodo, Proveedor proveedor, List<NodoGrupoListaProveedor> configuraciones) {
        
        // Se obtienen los grupos correspondientes al producto y a los nodos
        Set<Grupo> grupos = HelperListaPrecioProveedor.getGrupos(producto, nodo);
        List<Long> idsGrupos = HelperListaPrecioProveedor.getIds(grupos);
        Set<ItemListaPrecio> itemsListaPrecio = producto.getItemsListaPrecio();
        List<ItemCondicionProveedor> retList = new ArrayList<>();

        // Returns an empty list when the product has no loaded items or no configurations are
        // given.
        if (itemsListaPrecio != null && itemsListaPrecio.size() > 0
                && configuraciones != null && configuraciones.size() > 0) {
            retList = configuraciones.stream()
                    .flatMap(nglp 
                            -> itemsListaPrecio.stream()
                            .filter((itemLP) 
                                    -> itemLP.getProducto().getId().equals(producto.getId())
                                    && nglp.getListaPrecio().getId().equals(itemLP.getListaPrecio().getId())
                                    && (nglp.getGrupo() == null || idsGrupos.contains(nglp.getGrupo().getId())))
                            .map(itemLP -> new ItemCondicionProveedor(nglp, itemLP, null)))
                    .collect(Collectors.toList());
        }

        return retList;
    }
    
    /**
     * Scans configuraciones in their given order and, within each, the price items, returning the
     * first pair that matches supplier id, price list id and group and whose purchase policy has a
     * positive price: the suggested policy needs precioSugerido above zero, the cost policy
     * precioCosto above zero. For example, an item with suggested 0 and cost 12.50 matches only a
     * configuration with the cost policy.
     */
    private ItemCondicionProveedor findByProveedorProducto(List<NodoGrupoListaProveedor> configuraciones,
            Entidad proveedor, Producto producto, Set<Grupo> grupos, ListaPrecio listaPrecioForzado,
            boolean recargarItemsListaPrecio) {
        // Se obtienen los ids de los grupos correspondientes al producto y a los nodos
        List<Long> idsGrupos = getIds(grupos);
        Set<ItemListaPrecio> itemsListaPrecio = producto.getItemsListaPrecio();

        // When true, the product's loaded items are replaced by those productoManager returns for
        // listaPrecioForzado.
        if (recargarItemsListaPrecio) {
            itemsListaPrecio = productoManager.findItemsListaPrecioByProductoLista(producto, listaPrecioForzado);
        }

        // Null items or null configurations lead to null, the same result as finding no match.
        if (itemsListaPrecio != null && configuraciones != null) {
            for (NodoGrupoListaProveedor nglp : configuraciones) {
                for (ItemListaPrecio itemLP : itemsListaPrecio) {
                    if (nglp.getEntidad().getId().equals(proveedor.getId())
                            && nglp.getListaPrecio().getId().equals(itemLP.getListaPrecio().getId())
                            && (nglp.getGrupo() == null || idsGrupos.contains(nglp.getGrupo().getId()))
                            && ((nglp.isPoliticaCompraSugerido() && mayorACero(itemLP.getPrecioSugerido()))
                            || (nglp.isPoliticaCompraCosto() && mayorACero(itemLP.getPrecioCosto())))
                            ) {                        
                        return new ItemCondicionProveedor(nglp, itemLP, null);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Null counts as not positive; compareTo ignores scale, so 0.00 is rejected while 0.01 passes.
     */
    private boolean mayorACero(BigDecimal valor) {
        if (valor != null && valor.compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return false;
    }

    public void addSearchListener(IProductoManager.SearchListener searchListener) {
        searchListeners.add(searchListener);
    }

    /**
     * List.remove drops only the first occurrence of a listener registered more than once.
     */
    public void removeSearchListener(IProductoManager.SearchListener searchListener) {
        searchListeners.remove(searchListener);
    }

    /**
     * Calls similaritySearchEvent on each listener in registration order.
     */
    private void fireNoResultsSearchEvent() {
        for (IProductoManager.SearchListener listener : searchListeners) {
            listener.similaritySearchEvent();
        }
    }
}
