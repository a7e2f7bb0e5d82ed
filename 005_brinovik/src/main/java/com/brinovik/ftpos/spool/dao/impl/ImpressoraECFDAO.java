/*
 * Stores and queries fiscal printer (ImpressoraECF) records and the PafEcfR02 to R07 report
 * records through the current Hibernate session. A sale point can have several printer records,
 * and status marks the active one. salvar clears status on every stored record of the sale point
 * before inserting the new one, and getEcf reads the active record back. Each R02 to R07 pair has
 * a saveOrUpdate writer and a reader over a half-open insertion-date range. Nothing here flushes
 * or commits, since that belongs to the caller's transaction.
 */
package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.spool.dao.IImpressoraECFDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR02;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR03;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR04;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR05;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR06;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PafEcfR07;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * <p>
 * Título: Classe ImpressoraECFDAO
 * </p>
 * <p>
 * Descrição: Classe de implementação da interface de contrato
 * para envolver a persistencia no hibernate do objeto ImpressoraECF.
 * </p>
 */
public class ImpressoraECFDAO extends BaseMutableDAOHibernate<Long, ImpressoraECF> implements IImpressoraECFDAO {

	/**
	 * Retorna todas as impressoras fiscais do posto de venda, ativas ou nao.
	 * Para obter apenas a ativa, ver {@link ImpressoraECFDAO#getEcf(PuestoVentaThin)}.
	 */
	@SuppressWarnings("unchecked")
	public List<ImpressoraECF> getEcfs(PuestoVentaThin puestoVenta) {
		Session session = sessionFactory.getCurrentSession();

		// Fetch joins load the node, sale point, model and model manufacturer with each printer.
		// There is no status filter, so inactive printers are included.
		String querySQL = "from ImpressoraECF ecf "
				+ "join fetch ecf.nodo join fetch ecf.puestoVenta  "
				+ "join fetch ecf.ecfModelo em join fetch em.ecfFabricante "
				+ "where ecf.puestoVenta = :posto";

		// Retorna a lista...
		return session.createQuery(querySQL).setEntity("posto", puestoVenta)
				.list();

	}

	/**
	 * Retorna as impressoras fiscais com status ativo.
	 */
	@SuppressWarnings("unchecked")
	public List<ImpressoraECF> getEcfsAtivas() {
		Session session = sessionFactory.getCurrentSession();

		// Uses the same fetches as getEcfs but filters only on status, so it returns the active
		// printers of every sale point.
		String querySQL = "from ImpressoraECF ecf " + "join fetch ecf.nodo join fetch ecf.puestoVenta  " + "join fetch ecf.ecfModelo em join fetch em.ecfFabricante " + "where ecf.status = true";

		return session.createQuery(querySQL).list();
	}
	
	/**
	 * Returns the active printer of the sale point, or null when none is active. With no order by,
	 * if several records are active the one returned is whichever the database lists first.
	 */
	public ImpressoraECF getEcf(PuestoVentaThin puestoVenta) {
		Session session = sessionFactory.getCurrentSession();
		String querySQL = "from ImpressoraECF ecf " +
							"join fetch ecf.puestoVenta " +
							"where ecf.puestoVenta = :pdv " +
							"and ecf.status = true";
		Query query = session.createQuery(querySQL);
		query.setEntity("pdv", puestoVenta);
		@SuppressWarnings("unchecked")
		List<ImpressoraECF> aux = query.list();
		
		// A null or empty result both give null rather than an exception.
		if(aux != null && aux.size() > 0)
			return aux.get(0);
		else
			return null;
	}
	
	public boolean salvar(ImpressoraECF ecf) {
		Session session = sessionFactory.getCurrentSession();
		
		// The bulk update runs before save, so it touches only records already stored; with save
		// done first, the new record could be switched off too. The saved record is active only if
		// the caller set its status to true.
		String querySQL = "update ImpressoraECF set status = false " +
						"where puestoVenta = :pdv";
		Query query = session.createQuery(querySQL);
		query.setEntity("pdv", ecf.getPuestoVenta());
		query.executeUpdate();
		
		session.save(ecf);
		
		return true;
	}
	
	/**
	 * saveOrUpdate inserts a new record or updates one that has an identifier. The method always
	 * returns true, so failures surface only as exceptions, and the other salvarR methods work the
	 * same way.
	 */
	public boolean salvarR02(PafEcfR02 pafEcfR02) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR02);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR02> consultarR02(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		sql.append("Select r02 from PafEcfR02 r02 ");
		// The range is half-open, with inicio included and fim excluded. With inicio at midnight
		// of one day and fim at midnight of the next, exactly that day's rows are returned, and
		// consecutive days never share a row.
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	
	public boolean salvarR03(PafEcfR03 pafEcfR03) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR03);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR03> consultarR03(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		sql.append("Select r03 from PafEcfR03 r03 ");
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	
	public boolean salvarR04(PafEcfR04 pafEcfR04) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR04);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR04> consultarR04(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		sql.append("Select r04 from PafEcfR04 r04 ");
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	
	public boolean salvarR05(PafEcfR05 pafEcfR05) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR05);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR05> consultarR05(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		sql.append("Select r05 from PafEcfR05 r05 ");
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	
	
	public boolean salvarR06(PafEcfR06 pafEcfR06) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR06);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR06> consultarR06(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		// Same half-open bounds on dataInsercao as the other consultar methods.
		sql.append("Select r06 from PafEcfR06 r06 ");
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	public boolean salvarR07(PafEcfR07 pafEcfR07) {
		Session session = sessionFactory.getCurrentSession();
		session.saveOrUpdate(pafEcfR07);
		return true;
	}

	@SuppressWarnings("unchecked")
	public List<PafEcfR07> consultarR07(Calendar inicio, Calendar fim) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuffer sql = new StringBuffer();
		sql.append("Select r07 from PafEcfR07 r07 ");
		sql.append(" where dataInsercao >= :inicio and  dataInsercao < :fim ");
		
		Query query = session.createQuery(sql.toString());
		query.setCalendar("inicio", inicio);
		query.setCalendar("fim", fim);

		return query.list();
	}
	
	
	/**
	 * Reports ImpressoraECF as the entity class this DAO persists.
	 */
	public Class<ImpressoraECF> getPersistentClass() {
		return ImpressoraECF.class;
	}


}
