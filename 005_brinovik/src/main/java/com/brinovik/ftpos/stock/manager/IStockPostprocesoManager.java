/*
 * Contract for deferred stock postprocessing. create wraps a MovimientoStock as a
 * StockPostproceso, and modoSoportado tells whether an operation type uses this mode. For each
 * node, pending rows can be counted, listed, processed with progress reporting, or purged.
 */
package com.brinovik.ftpos.stock.manager;

import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;

import java.util.List;

@SuppressWarnings("unused")
public interface IStockPostprocesoManager
    extends IBasicManager<StockPostproceso>, IExceptionsHandler
{
    public StockPostproceso create(MovimientoStock movimientoStock);
    public boolean modoSoportado(TipoOperacion tipo);
    public Long countPending(Nodo nodo);
    public Integer purge(Nodo nodo);
    public List<StockPostproceso> findPending(Nodo nodo);
    /**
     * Returns an int and may throw any Exception, so callers must handle failures during
     * processing.
     */
    public int processPending(Nodo nodo, ProgressMonitor progressMonitor) throws Exception;
}
