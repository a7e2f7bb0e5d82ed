/*
 * Reads and purges StockPostproceso rows of a node with HQL on the session factory's current
 * session: one query counts unprocessed rows and the other deletes processed rows older than a
 * given date.
 */
package com.brinovik.ftpos.stock.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.stock.dao.IStockPostprocesoDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.stock.modelo.StockPostproceso;

import java.util.Calendar;

import org.hibernate.Query;
import org.hibernate.Session;

public class StockPostprocesoDAO extends BaseMutableDAOHibernate<Long, StockPostproceso> implements IStockPostprocesoDAO {

	public Class<StockPostproceso> getPersistentClass() {		
		return StockPostproceso.class;
	}
	
	@Override
	public Long countPending(Nodo nodo, PuestoVenta puestoVenta) {
		Session session = sessionFactory.getCurrentSession();
		StringBuffer sql = new StringBuffer();
		// Counts rows of the node that are not yet processed and carry an item valor, and whose
		// operation belongs to the given sales point.
		sql.append("select count(*) from StockPostproceso sp");
		sql.append(" inner join sp.operacion o");
		sql.append(" where sp.nodo = :nodo");
		sql.append(" and o.puestoVenta = :puestoVenta");
		sql.append(" and sp.fechaProcesamiento is null");
		sql.append(" and sp.itemValor is not null");
		
		Query hql = session.createQuery(sql.toString());
		hql.setEntity("nodo", nodo);
		hql.setEntity("puestoVenta", puestoVenta);
		return (Long) hql.uniqueResult();
	}

	/**
	 * @return Cantidad de registros eliminados
	 */
	@Override
	public Integer purge(Nodo nodo, Calendar fechaHasta) {
		final int rowsDeleted;
		final Session session = sessionFactory.getCurrentSession();
		// Only rows with a processing date that were created strictly before fechaHasta are
		// deleted, so unprocessed rows stay whatever their age.
		final Query query = session.createQuery("delete from StockPostproceso "
				+ "where nodo = :nodo "
				+ "and fechaCreacion < :fechaHasta "
				+ "and fechaProcesamiento is not null");

		query.setEntity("nodo", nodo);
		query.setCalendar("fechaHasta", fechaHasta);

		// Returns the bulk delete count, and 0 when nothing matched.
		rowsDeleted = query.executeUpdate();

		return rowsDeleted;
	}
}
