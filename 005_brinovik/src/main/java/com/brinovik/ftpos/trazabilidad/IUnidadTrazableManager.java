/*
 * Declares lookups and creation of traceable units for a product. A unit is identified by lot,
 * series, generic lot and expiry date, either across a collection of nodes or inside one node. All
 * members except filtroFecha use SUPPORTS propagation: they take part in a caller's transaction
 * when one is active and otherwise run without one.
 */
package com.brinovik.ftpos.trazabilidad;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides processing of traceable items
 */

public interface IUnidadTrazableManager extends IBasicManager<UnidadTrazable>
{
    /**
     * Searches by lot and expiry only, with no series, across every node in the given collection.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<UnidadTrazable> getUnidadesTrazablesPorProducto(Producto producto, String lote, Calendar fechaVencimiento,
                                                                Collection<Nodo> nodes);
    /**
     * Unlike findOrCreateUnidadTrazableEnNodo, it takes no node, and it carries a quantity that
     * the find-only lookups lack.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public UnidadTrazable findOrCreateUnidadTrazable(Producto producto, String lote, String serie, String genericLote
                                                   , Calendar fechaVencimiento, BigDecimal cantidad);
    /**
     * Same identifying fields as the find-or-create variants but without a quantity, limited to a
     * single node.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public UnidadTrazable findUnidadTrazableEnNodo(Producto producto, String lote, String serie, String genericLote
                                                 , Calendar fechaVencimiento, Nodo nodo);
    /**
     * Node-scoped counterpart of findOrCreateUnidadTrazable, taking the same quantity plus the
     * node.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public UnidadTrazable findOrCreateUnidadTrazableEnNodo(Producto producto, String lote, String serie
                                                         , String genericLote, Calendar fechaVencimiento
                                                         , BigDecimal cantidad, Nodo nodo);
    /**
     * Takes several lot codes at once for one product and node, instead of a single lot.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<UnidadTrazable> getUnidadesTrazablesPorLotesEnNodo(Producto producto, Collection<String> codigosLote, Nodo nodo);
    /**
     * Two flags narrow the result: incluirSoloAutorizado restricts it to authorized units, and
     * incluirUnadesAgotadas decides whether exhausted units are kept.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<UnidadTrazable> getUnidadesTrazablesLotePorProducto(Producto producto, String lote
                                                                  , Calendar fechaVencimiento
                                                                  , boolean incluirSoloAutorizado
                                                                  , boolean incluirUnidadesAgotadas
                                                                  , Collection<Nodo> nodo);
    /**
     * Carries no transaction annotation; it only converts a date string into a Calendar for use as
     * a filter.
     */
    public Calendar filtroFecha (String fecha);
    /**
     * Returns a single Long count for all the listed products together, not one count per product.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public Long getCantidadUnidadesTrazablesPorProductos(List<Producto> productos);

    /**
     * Looks up units through a Valor instead of a product, restricted to the node passed as
     * authorized.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<UnidadTrazable> getUnidadesTrazablesPorValor(Valor valor, Nodo nodoAutorizado);
}
