/*
 * Connects the inherited retention lookups to Spring. The session factory is injected, the local
 * session is set from outside, and the two IIBB rate lookups are overridden only to run the
 * inherited logic under read-only transaction settings.
 */
package com.brinovik.ftpos.domain.dao.impl.operaciones.tesoreria.pago;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.exception.OperacionesException;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.tesoreria.pago.IRetencionDAO;
import com.brinovik.ftweb.operaciones.tesoreria.pago.RetencionDAOBase;

import java.util.Calendar;
import java.util.Collection;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class RetencionPercepcionDAO extends RetencionDAOBase implements IRetencionDAO {
	
	@Autowired
	protected SessionFactory sessionFactory;
	
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}
	
	private ILocalSession localSession;

	/**
	 * Must be set before getNodoSeleccionado is called, because that method reads the node from
	 * this object and ignores the operation it is given.
	 */
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
	/**
	 * Returns the session bound to the current context, so the caller needs a transaction or
	 * session binding in place.
	 */
	public Session getCurrentSession() {
		return sessionFactory.getCurrentSession();
	}
	
	
	public Nodo getNodoSeleccionado(OperacionBase op) {
		return localSession.getNodoSesion();
	}
	
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public AlicuotasImpuesto getAlicuotaIIBB(Nodo nodo, String cuit, Short situacionIngresosBrutos, Collection<Direccion> direccionesCliente, Calendar fechaEmision, String modoCargaOperacion) throws OperacionesException {
		return super.getAlicuotaIIBB(nodo, cuit, situacionIngresosBrutos, direccionesCliente, fechaEmision, modoCargaOperacion);
	}

	@Override
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public AlicuotasImpuesto getAlicuotaIIBBParaJurisdiccion(Nodo nodo, String cuit, Short situacionIngresosBrutos, Calendar fechaEmision, Integer jurisdiccionParaIIBB) throws OperacionesException {
		return super.getAlicuotaIIBBParaJurisdiccion(nodo, cuit, situacionIngresosBrutos, fechaEmision, jurisdiccionParaIIBB);
	}
	

}
