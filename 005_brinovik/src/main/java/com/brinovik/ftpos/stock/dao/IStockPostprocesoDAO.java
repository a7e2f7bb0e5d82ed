/*
 * Declares the persistence operations for StockPostproceso rows: counting the pending rows of a
 * node's sales point and purging old rows up to a date.
 */
package com.brinovik.ftpos.stock.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;

import java.util.Calendar;

public interface IStockPostprocesoDAO extends BaseMutableDAO<Long, StockPostproceso> {
	
	public Long countPending(Nodo nodo, PuestoVenta puestoVenta);
	public Integer purge(Nodo nodo, Calendar fechaHasta);

}
