/*
 * Manages stock post-processing records built from stock movements. create copies a
 * MovimientoStock's data into a new StockPostproceso, and countPending and findPending select
 * pending records for a node and the session's sale point. processPending passes the found records
 * to the stock manager in blocks of five, and purge deletes processed rows older than a configured
 * number of days. modoSoportado limits which operation types take part. Both pending queries read
 * the sale point from the injected local session, so that session must be set before they run.
 */
package com.brinovik.ftpos.impl.stock.manager;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.stock.dao.IStockPostprocesoDAO;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.stock.manager.IStockPostprocesoManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.NullFilter;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementación de interfaz {@link IStockPostprocesoManager} para {@link StockPostproceso}.
 */
public class StockPostprocesoManager extends SimpleManager<StockPostproceso> implements IStockPostprocesoManager {
	//--------------------------------------------------------------------------
	// initialization
	//--------------------------------------------------------------------------
	/**
	 * Los tipos de operación que soportan el postprocesamiento manual de item valor set stock.
	 */
	private static final List<Long> IDS_TIPO_OPERACION_SOPORTAN_POSTPROCESO = 
		Arrays.asList(	TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO,
					  	TipoOperacion.ID_CONFIRMAR_SUMA_DE_STOCK,
					  	TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO,
					  	TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO);

	/**
	 * Provides the sale point that scopes both countPending and findPending.
	 */
	@Autowired
	private ILocalSession localSession;
	@Autowired
	private IStockManager stockManager;

	
	/**
	 * Instancia por default.
	 */
	public StockPostprocesoManager() {
		// Binds the generic base manager to StockPostproceso; getStockPostprocesoDAO later narrows
		// the DAO held by that base.
		super(StockPostproceso.class);
	}
	
	
	/**
	 * @return Forza el casting del dato DAO a interfaz {@link IStockPostprocesoDAO}.
	 */
	private IStockPostprocesoDAO getStockPostprocesoDAO() {
		// The cast throws ClassCastException if the DAO set on the base manager does not implement
		// IStockPostprocesoDAO.
		return (IStockPostprocesoDAO) getDao();
	}


	//--------------------------------------------------------------------------
	// implementation (manager)
	//--------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#modoSoportado(com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion)
	 */
	@Override
	public boolean modoSoportado(TipoOperacion tipoOperacion){
		// A null operation type counts as unsupported instead of failing on getId.
		if(tipoOperacion == null) {
			return false;
		}
		// Membership is by id in the fixed list, so only the four listed operation types return
		// true.
		return IDS_TIPO_OPERACION_SOPORTAN_POSTPROCESO.contains(tipoOperacion.getId());
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#create(com.brinovik.ftweb.stock.modelo.MovimientoStock)
	 */
	@Override
	public StockPostproceso create(MovimientoStock movimientoStock) {
		StockPostproceso spp = new StockPostproceso();
		// initialize additional domain for postproceso
		CommonDataProvider.getInstance().setCommonData(spp);
		// The node is copied from nodoCreacion, which is read after setCommonData, so this line
		// must stay after that call.
		spp.setNodo(spp.getNodoCreacion());
		
		// initialize domain of MovimientoStock
		spp.setProducto(movimientoStock.getProducto());
		spp.setDeposito(movimientoStock.getDeposito());
		// The movement's stock quantity goes into the movimientoStock field of the record.
		spp.setMovimientoStock(movimientoStock.getStock());
		spp.setItemValor(movimientoStock.getItemValor());
		spp.setOperacion(movimientoStock.getOperacion());
		spp.setCosto(movimientoStock.getCosto());
		spp.setPrecioVenta(movimientoStock.getPrecioVenta());
		// The record is only built and returned; this method makes no DAO call to store it.
		return spp;
	}
	
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#countPending(com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
	 */
	@Override
	public Long countPending(Nodo nodo) {
		// Counting is left to the DAO, with the node and the session's sale point as criteria.
		return getStockPostprocesoDAO().countPending(nodo, localSession.getPuestoVenta());
	}


	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#findPending(com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
	 */
	@Override
	public List<StockPostproceso> findPending(Nodo node) {
		// The filter matches node and sale point, and NullFilter flags on fechaProcesamiento and
		// itemValor narrow it further.
		Map<String, Object> map = map("nodo", node, //
				"operacion.puestoVenta", localSession.getPuestoVenta(), //
				"fechaProcesamiento", new NullFilter(true), //
				"itemValor", new NullFilter(false));

		// Sorting on fechaCreacion and then id gives records with equal timestamps a fixed order.
		List<StockPostproceso> pendingList = find(map, //
				new String[] { "fechaCreacion", "id" }, //
				new boolean[] { true, true });

		return pendingList;
	}
	
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#processPending(com.brinovik.ftweb.gestion.entidad.modelo.Nodo, com.brinovik.ftpos.domain.ProgressMonitor)
	 */
	@Override
	public int processPending(Nodo node, ProgressMonitor monitor) throws Exception {
		// list pending
		List<StockPostproceso> pendingList = findPending(node);
		int count = pendingList.size();
		logger.debug("Cantidad de Movimientos de Stock pendientes de procesar: " + count);
		// With nothing pending, the method returns 0 and never calls the stock manager.
		if (count == 0) {
			return count;
		}
		// process pending in blocks
		final int block= 5;
		// With 12 pending records, the blocks are [0,5), [5,10) and [10,12).
		for (int fromIndex= 0; fromIndex < count; fromIndex+= block) {
			// The end index is clamped to count so the last, shorter block stays within bounds.
			int toIndex= (fromIndex + block) <= count ? (fromIndex + block) : count;
			// subList is a view over pendingList, so each block refers to the same record objects.
			List<StockPostproceso> pendingBlockList = pendingList.subList(fromIndex, toIndex);
			// Each block is a separate call. The method returns the number of records found, not a
			// count of successful processing.
			stockManager.procesarMovimientosPostproceso(pendingBlockList, node, monitor);
		}
		// done
		return count;
	}
	
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockPostprocesoManager#purge(com.brinovik.ftweb.gestion.entidad.modelo.Nodo)
	 */
	@Override
	public Integer purge(Nodo node) {
		Calendar dateTo = Calendar.getInstance();
		Integer nDays = Parametro.getManagerInstance().getDiasLimpiezaSpool();
		// The cutoff is today minus the configured number of days. With 30 days, it falls 30 days
		// back and is then truncated to midnight.
		dateTo.add(Calendar.DATE, -nDays);
		// starting date begins at 00:00:00.000
		dateTo = DateUtils.truncate(dateTo, Calendar.DATE);
		// purge
		Integer rowsDeleted = getStockPostprocesoDAO().purge(node, dateTo);
		// logging
		if (rowsDeleted != null && rowsDeleted > 0) {
			// A log line is written only when the DAO reports at least one deleted row.
			logger.info("Se eliminaron " + rowsDeleted + " movimientos antiguos de stock ya procesados de la tabla stock_postproceso" + //
					" anteriores a la fecha " + ApplicationConfigurationsFormatters.DATE_TIME_FORMAT.format(dateTo.getTime()));
		}
		// The DAO's result is returned as is, so callers can receive null.
		return rowsDeleted;
	}
}
