/*
 * Declares the operations a supplier price-list manager offers, generic over the product, group,
 * product-group and entity types its callers use. Lookups fetch suppliers, nodes and group types
 * by id. Queries gather price lists, supplier list configurations, offers and
 * ItemCondicionProveedor rows for a product within a node. Methods named fill return nothing and
 * take the products or entities they concern, and several also take the session node as context.
 */
package com.brinovik.ftweb.gestion.compras;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IListaPrecioProveedorManagerFacade < P extends ProductoBase, G extends GrupoBase, GP extends GrupoProductoBase, E extends EntidadBase > {

    Entidad getProveedorById(Long id);

    Nodo getNodoById(Long id);

    void clearProveedorDAO();

    void initializeProveedorDAO(Object bean, Object field);

    List <NodoGrupoListaProveedor> getConfiguracionesNodoGrupoListaProveedor(Nodo nodo);

    List <ListaPrecio> findListaPrecioByProducto(P producto, Nodo nodo);

    /**
     * Returns ItemCondicionProveedor objects, each pairing a list configuration, a price-list item
     * and an optional offer; what the boolean flag changes is left to the implementation.
     */
    List <ItemCondicionProveedor> findAllByProductoOneByProveedor(P producto, Nodo nodo, boolean isSoloUnaConfiguracionPorEntidad);

    List <NodoPorProductoOferta> getListaOfertasByNodoProductoProveedor(Nodo nodo, P producto, Entidad proveedor);

    TipoGrupo getTipoGrupo(Long idNodo, Nodo nodoSesion);

    TipoGrupo getTipoGrupoById(Long id);

    Nodo getNodoSesion();

    List <GP> getListaGrupoProductoByNodosProductos(List <Long> listaNodos, List <Long> listaIdsProductos);

    Set <ItemListaPrecio>  getItemsListaPrecioFromProducto(P producto);

    void fillMarcaHabilitado(Entidad entidad, Nodo nodo);

    Entidad getProveedorDefault(Nodo nodo);

    List <NodoGrupoProveedor> getListaNodoGrupoProveedor(List <G> listGrupos, Nodo nodo);

    void fillGrupoProducto(Collection <P> productos);

    /**
     * Single-product overload of the collection form above; fillPoliticaReposicionYProvForzado
     * below has the same single and list pairing.
     */
    void fillGrupoProducto(P p);

    void fillPoliticaReposicionYProvForzado(P producto, Nodo nodoSesion);

    void fillPoliticaReposicionYProvForzado(List <P> productos, Nodo nodoSesion);

    /**
     * The map is keyed by Long and its values are typed as ProductoBase, not as the generic P used
     * elsewhere in this interface.
     */
    Map <Long, ProductoBase> findProductos(Collection <Long> ids, Nodo nodoSesion);

    void fillNodoPorEntidad(Collection <? extends Entidad> rs, Nodo nodo);

}
