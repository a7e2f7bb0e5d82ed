/*
 * Declares the stock service for nodes. It adjusts and validates stock for an operation, processes
 * deferred postprocess movements, zeroes stock in bulk and builds rotation chains. It also looks
 * up current movements, saves inventories, and fills or computes stock figures for products. It
 * extends the generic manager for MovimientoStock and an exception-handling contract. The Spring
 * transaction annotations decide how each call joins a transaction: REQUIRED methods join the
 * caller's transaction or open one, while SUPPORTS queries run inside one only when it already
 * exists.
 */
package com.brinovik.ftpos.stock.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides stock manager
 */

public interface IStockManager
        extends IBasicManager<MovimientoStock>, IExceptionsHandler
{
    /**
     * Exposes the companion manager that creates, finds, processes and purges StockPostproceso
     * rows for a node.
     */
    public IStockPostprocesoManager getPostprocesoManager();
    /**
     * The recalcular flag is only passed through to the implementation; callers cannot see from
     * here what it triggers.
     */
    public NodoPorProducto crearNodoPorProducto(Nodo nodo, Producto producto, boolean recalcular);

    /**
     * Joins the caller's transaction so the stock adjustment commits or rolls back with the
     * operation. By Spring's default rule, only unchecked exceptions mark it for rollback, so a
     * checked Exception thrown here does not do so by itself.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void ajustarStock(Operacion operacion, Nodo nodo) throws Exception;

    /**
     * Procesa los movimientos de postproceso pendientes.
     * Inicia una nueva transacción; ante fallas de concurrencia se hace rollback.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackForClassName={
        "org.hibernate.StaleObjectStateException",
        "org.springframework.dao.ConcurrencyFailureException",
        "org.springframework.orm.hibernate3.HibernateOptimisticLockingFailureException",
        "org.springframework.orm.hibernate4.HibernateOptimisticLockingFailureException",
        "org.springframework.orm.hibernate5.HibernateOptimisticLockingFailureException",
    })
    public void procesarMovimientosPostproceso(List<StockPostproceso> movimientos
                                             , Nodo nodo
                                             , ProgressMonitor progressMonitor) throws Exception;

    /**
     * Shares the caller's transaction like ajustarStock, so validation sees the same uncommitted
     * state as the adjustment that follows it.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void validarStock(Operacion operacion) throws Exception;

    /**
     * With SUPPORTS, a call made outside any transaction runs without one and gets no
     * transactional read consistency.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public long countProductosConStock(Nodo nodo);

    /**
     * Runs in one transaction with the caller, so the mass zeroing for the node and the user's
     * surrounding work succeed or fail together.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public long stockCeroMasivo(Nodo nodoAjuste, SegUsuario usuario);

    /**
     * Returns the allowed value types for an operation type as a map keyed by Long; SUPPORTS lets
     * it run inside or outside a transaction.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public Map<Long, TipoOperaValor> getTipoValorPermitido(TipoOperacion tipoOperacion);

    /**
     * Produces one IStockModifications per step of the chain, each holding retiro, stock and
     * reposicion quantities for a product.
     */
    public List<IStockModifications> generateStockRotationChain(Producto producto, BigDecimal stockPorAplicar, Nodo nodo);
    /**
     * Meant to inspect a list such as the one returned by generateStockRotationChain.
     */
    public boolean huboRotacion(List<IStockModifications> stockModifications);

    // deprecated methods:
    @Deprecated public List<MovimientoStock> getMovimientoStockActual(Nodo nodo, ProductoBase producto, List<Short> depositoIds);
    /**
     * Both deprecated single-product lookups have list-based replacements below that group the
     * movements in a map keyed by a Long per product.
     */
    @Deprecated public List<MovimientoStock> getMovimientoStockActualTodosLosDepositos(Nodo nodo, ProductoBase producto);

    /**
     *
     * Retorna los movimientos de stock para los productos solicitados en el vector.
     *
     * @param nodo                : El nodo , no nulo.
     * @param productosBases      : Vector de productos, no vacio.
     * @param depositoIds         : Vector de depositos (filtro) solo se aplica si no es null o no vacio.
     *
     * @return Mapa de movimientos de stock por producto.
     * <p/>
     */
    public Map<Long, List<MovimientoStock>> getMovimientoStockActual(Nodo nodo, List<ProductoBase> productosBases, List<Short> depositoIds);

    /**
     *
     * Retorna los movimientos de stock para los productos solicitados en el vector.
     *
     * @param nodo                : El nodo , no nulo.
     * @param productosBases      : Vector de productos, no vacio.
     *
     * @return Mapa de movimientos de stock por producto.
     * <p/>
     */

    public Map<Long, List<MovimientoStock>> getMovimientoStockActualTodosLosDepositos(Nodo nodo, List<ProductoBase> productosBases);

    // Inventario

    public Valor nuevoInventario(Deposito deposito);
    /**
     * Applies the coding to an inventory Valor, such as one obtained from nuevoInventario for a
     * deposit.
     */
    public void setCodificacionInventario(Valor valor);
    /**
     * Delegates to an operation manager passed in by the caller, and receives separately the
     * values deleted during editing.
     */
    public void saveInventario(long tiempoDestrabeId, Valor valorNodoDepositoTomaInventario, IOperacionManager operacionManager,
                               List<Valor> valoresBorrados) throws Exception, ValidationException  ;
    /**
     * Same as the overload above, with a ProgressMonitor for reporting progress on long
     * inventories.
     */
    public void saveInventario(long tiempoDestrabeId, Valor valorNodoDepositoTomaInventario, IOperacionManager operacionManager,
                               List<Valor> valoresBorrados, ProgressMonitor progressMonitor) throws Exception, ValidationException  ;


    /**
     * Fills stock figures in place on the given items for one node; incluirInactivos decides
     * whether inactive deposits count.
     */
    public void fillStockItems(Set<? extends ItemValor> items, Nodo nodo, boolean incluirInactivos);
    /**
     * The product overloads widen from one node to a list of nodes; the last one adds a recalcular
     * flag.
     */
    public void fillStockProductos(List<Producto> productos, Nodo nodo, boolean incluirInactivos);
    public void fillStockProductos(List<Producto> productos, List<Nodo> nodos, boolean incluirInactivos);
    public void fillStockProductos(List<Producto> productos, List<Nodo> nodos, boolean recalcular, boolean incluirInactivos);
    /**
     * The single-product form returns one value; the overload below returns a map for a batch of
     * product ids, filled for the same node.
     */
    public BigDecimal computeReservedStock(Long productID, Nodo nodoCalculo, boolean incluirInactivos);
    public Map<Long, BigDecimal> computeReservedStock(Collection<Long> productoIds,
                                                      Nodo nodoCalculo, boolean incluirDepositosInactivos);
    /**
     * Pending and active stock are both returned per product id for the calculation node.
     */
    public Map<Long,BigDecimal> computeStockPending(Collection<Long> productIDs, Nodo nodoCalculo);
    public Map<Long,BigDecimal> computeStockActive(Collection<Long> productIDs, Nodo nodoCalculo);

}
