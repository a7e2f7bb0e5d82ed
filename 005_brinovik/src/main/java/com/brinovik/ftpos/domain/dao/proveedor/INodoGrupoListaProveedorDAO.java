/*
 * Declares access to NodoGrupoListaProveedor records over the generic mutable DAO, and lookups
 * that reach ListaPrecio and ItemListaPrecio. Every query takes an itemRepository string, and ids
 * are passed as primitive long values or as collections of node or entity ids.
 */
package com.brinovik.ftpos.domain.dao.proveedor;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;

import java.util.Collection;
import java.util.List;

public interface INodoGrupoListaProveedorDAO
        extends BaseMutableDAO<Long, NodoGrupoListaProveedor> {

    NodoGrupoListaProveedor findByProveedorProducto(long entityId, long idProducto, Collection<Long> nodosIds, String itemRepository);

    List<NodoGrupoListaProveedor> findByProducto(
            long idPorducto, Collection<Long> nodosIds, String itemRepository
    );

    /**
     * findByProductoLista is overloaded: this form returns ListaPrecio for one product id, while
     * the next returns ItemListaPrecio for a collection of ids and an Entidad.
     */
    List<ListaPrecio> findByProductoLista(
            long productId, String itemRepository
    );

    List<ItemListaPrecio> findByProductoLista(
            Collection<Long> registryIds, Entidad entity, String itemRepository
    );

    List<ItemListaPrecio> findItemsListaPrecioEnLote(
            Collection<Long> entityIds, String itemRepository
    );

    List<ListaPrecio> findByProductoYProveedorLista(
            long productId, long entityId, String itemRepository
    );

}
