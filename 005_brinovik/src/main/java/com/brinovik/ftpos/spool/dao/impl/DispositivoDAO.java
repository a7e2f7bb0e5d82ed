/*
 * Implements the Dispositivo persistence contract with HQL on the Hibernate session bound to the
 * current context, inheriting the generic entity operations from EntidadDAO. Reads fetch related
 * associations in the same query. Writes walk the given collections and save, update or delete
 * each element without flushing or committing, so they rely on the caller's transaction. The trace
 * methods go together: saveTrace stores trace rows and deleteOldTrace removes those a week old or
 * more for one device.
 */
package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftpos.spool.dao.IDispositivoDAO;
import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * <p>
 * Título: Classe DispositivoDAO
 * </p>
 * <p>
 * Descrição: Classe de implementação da interface de contrato 
 * com os métodos necessários para trabalhar com os valores da tabela Dispositivo
 * </p>
 */
public class DispositivoDAO extends EntidadDAO<Dispositivo>  implements IDispositivoDAO {

	/**
	 * Construtor do nosso DAO
	 */
	public DispositivoDAO() {
		// Hands the mapped class to EntidadDAO so its inherited generic operations work on
		// Dispositivo.
		super(Dispositivo.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Dispositivo> getDispositivos(Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("  ");
		sql.append("from Dispositivo d ");
		sql.append("");
		sql.append("  join fetch d.puestoVenta ");
		sql.append("  join fetch d.objUsuarioCreacion ");
		// Only devices with estado 1 that were created by the given node are listed. Puesto de
		// venta and the creating user are fetched in the same query rather than loaded lazily
		// later.
		sql.append(" where d.estado       = 1 ");
		sql.append("   and d.nodoCreacion = :nodo ");
		// Sorting on upper(nombre) makes the order case-insensitive, so "caixa" and "Caixa" sit
		// together.
		sql.append(" order by upper(d.nombre)");
		
		// Retorna a lista...
		return session.createQuery(sql.toString())
			.setEntity("nodo", nodo)
			.list();
	}

	public Class<Dispositivo> getPersistentClass() {
		return Dispositivo.class;
	}

	@Override
	public boolean saveTrace(Set<DispositivoTrace> trace) {
		Session session = sessionFactory.getCurrentSession();
		
		// Traces whose description is null are skipped rather than stored; the method returns true
		// whatever was saved.
		for (DispositivoTrace t : trace)
			if ((t.getDescripcion() != null) && (!Nullable.isNullObject(trace)))
				session.saveOrUpdate(t);
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	@Deprecated
	public List<ImpresionOperacion> getConfiguracion() {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuilder sql  = new StringBuilder();
		// distinct is needed because the join with TipoValorPlantilla yields one row per matching
		// template, which would repeat the same ImpresionOperacion.
		sql.append("select distinct io ");
		sql.append("from ImpresionOperacion io, ");
		sql.append("     TipoValorPlantilla tvp ");
		sql.append("join fetch io.tipoImpresion ");
		sql.append("join fetch io.tipoValor ") ;
		sql.append("    where tvp.tipoValor = io.tipoValor ");
		sql.append("order by io.tipoValor");
		
		// Retorna a lista...
		return session.createQuery(sql.toString()).list();
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public List<DispositivoPlantilla> getDispositivoPlantilla(Dispositivo dispositivo) {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuilder sql  = new StringBuilder();
		sql.append("from DispositivoPlantilla dp ");
		sql.append("join fetch dp.plantilla ");
		sql.append("join fetch dp.tipoValor ");
		sql.append("join fetch dp.dispositivo d ");
		sql.append("  join fetch d.tipoDispositivo ");
		sql.append("where dp.dispositivo = :dispositivo ");
		sql.append("order by dp.tipoValor");
		
		// Retorna a lista...
		return session.createQuery(sql.toString())
				.setEntity("dispositivo", dispositivo)
				.list();
	}

	@Override
	public boolean setConfiguracion(List<DispositivoPlantilla> dispositivoPlantilla) {
		Session session = sessionFactory.getCurrentSession();
		// A row whose plantilla is null is deleted, which is how a caller removes a template
		// assignment. Every other row is inserted or updated, and true is returned in all cases.
		for (DispositivoPlantilla dp : dispositivoPlantilla) {
			// Se nao tiver template deletar
			if (dp.getPlantilla() == null)
				session.delete(dp);
			else
				session.saveOrUpdate(dp);
		}
		return true;
	}

	@Override
	public boolean deleteOldTrace(Dispositivo dispositivo) {
		Session session = sessionFactory.getCurrentSession();
		// The cutoff is the current moment minus seven calendar days in the default time zone. Run
		// at 10:00 on the 15th, it removes traces created at or before 10:00 on the 8th.
		Calendar hoyMenos7dias = Calendar.getInstance();
		hoyMenos7dias.add(Calendar.DATE, -7);
		
		// A bulk HQL delete removes matching rows directly in the database without loading them
		// into the session.
		Query q = session.createQuery("delete from DispositivoTrace where dispositivo = :dispositivo and fechaCreacion <= :fecha")
			.setEntity("dispositivo", dispositivo)
			.setCalendar("fecha", hoyMenos7dias);
		q.executeUpdate(); 
		return true;
	}
	
	
}
