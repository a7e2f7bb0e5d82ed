/*
 * Hibernate data access for PromocionPrioridad entities, built on a generic mutable base DAO keyed
 * by Long. Each query method takes the Hibernate session bound to the current context from the
 * inherited session factory and passes it, with its own arguments, to the static
 * PromocionPrioridadDAOHelper. The query logic lives in the helper, and this class only supplies
 * the session. Callers must therefore run where a current session is available.
 */
package com.brinovik.ftpos.promocion.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.promocion.IPromocionPrioridadDAO;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.promocion.PromocionPrioridadDAOHelper;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public class PromocionPrioridadDAO extends BaseMutableDAOHibernate<Long, PromocionPrioridad> implements IPromocionPrioridadDAO {

	/**
	 * Tells the generic base DAO which mapped entity class its inherited operations work on.
	 */
	@Override
	public Class<PromocionPrioridad> getPersistentClass() {
		return PromocionPrioridad.class;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PromocionPrioridad> getListPromocionPrioridadVigenteAplicable(Short tipoUso, Calendar fechaVenta, Collection<Nodo> nodos) {
		// getCurrentSession reuses the session bound to the current context rather than opening a
		// new one, so nothing here closes it.
		final Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.getListPromocionPrioridadVigenteAplicable(tipoUso, fechaVenta, nodos, session);
	}

	@Override
	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPromoUsoElemento(Collection<PromocionPrioridad> promosUso, Nodo nodo){
		final Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.getMapPromoUsoElemento(promosUso, nodo, session);
	}

	@Override
	public Boolean actualizarCantidadAplicacion(Long idPromoAplicacion, Integer cantidadAplicacion) {
		Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.actualizarCantidadAplicacion(idPromoAplicacion, cantidadAplicacion, session);
	}

	@Override
	public long getCountPromoUsoProducto(PromocionPrioridad promoUso){
		Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.getCountPromoUsoProducto(promoUso, session);
	}

	@Override
	public long getCountPromoUsoGrupo(PromocionPrioridad promoUso){
		Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.getCountPromoUsoGrupo(promoUso, session);
	}

	@Override
	public Set<Long> findProductIdsConPromosModificadasDesde(Calendar desde, Calendar ahora, Collection<Nodo> nodos) {
		Session session = this.sessionFactory.getCurrentSession();
		return PromocionPrioridadDAOHelper.findProductIdsConPromosModificadasDesde(desde, ahora, nodos, session);
	}

}
