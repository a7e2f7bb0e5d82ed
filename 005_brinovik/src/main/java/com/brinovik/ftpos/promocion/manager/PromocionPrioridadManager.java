/*
 * Serves promotion-priority queries for a sales node by delegating to the priority DAO, which it
 * obtains by casting the DAO held by the inherited read-only manager. Queries scoped to a node
 * first expand it into its parent nodes through the injected node manager, so setNodoManager must
 * be called before those methods. Replacement and suggestion lists, and the per-promotion product
 * and group counts, are kept in four expiring caches with a five-minute lifetime. The remaining
 * queries go to the DAO on every call.
 */
package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftpos.dao.promocion.IPromocionPrioridadDAO;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.contrato.promocion.TipoUsoEnum;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PromocionPrioridadManager extends
        SimpleReadOnlyManager<PromocionPrioridad> implements
        IPromocionPrioridadManager {
	/**
	 * Injected node manager; it stays null until setNodoManager is called, and every query that
	 * expands a node dereferences it.
	 */
	protected INodoManager nodoManager;

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	// cache entries expire after five minutes
	private final long maxCacheTime = 1000 * 60 * 5l;

	/**
	 * Keyed by the node alone: once filled, an entry is returned for that node whatever sale date
	 * is passed, until it expires.
	 */
	private final ExpirableCache<Nodo, List<PromocionPrioridad>> cacheListProductosReemplazoPrioridadByNodo = new ExpirableCache<Nodo, List<PromocionPrioridad>>(
			maxCacheTime);

	private final ExpirableCache<Nodo, List<PromocionPrioridad>> cacheListProductosSugeridosPrioridadByNodo = new ExpirableCache<Nodo, List<PromocionPrioridad>>(
			maxCacheTime);

	/**
	 * Keyed by the promotion-priority object itself, so whether a lookup hits depends on that
	 * type's equals and hashCode.
	 */
	private final ExpirableCache<PromocionPrioridad, Long> cacheCountPP = new ExpirableCache<PromocionPrioridad, Long>(
			maxCacheTime);

	private final ExpirableCache<PromocionPrioridad, Long> cacheCountPG = new ExpirableCache<PromocionPrioridad, Long>(
			maxCacheTime);

	public PromocionPrioridadManager() {
		super(PromocionPrioridad.class);
	}

	@Override
	public List<PromocionPrioridad> getListPromocionPrioridadVigenteAplicable(
			Calendar fechaVenta, Nodo nodo) {
		// Not cached, and the usage type is fixed to promotion, unlike the next method, which
		// takes the type as an argument.
		List<PromocionPrioridad> list = getPromocionPrioridadDao()
				.getListPromocionPrioridadVigenteAplicable(
						TipoUsoEnum.PROMOCION.getId(), fechaVenta,
						nodoManager.getParentNodes(nodo));
		return list;
	}

	@Override
	public List<PromocionPrioridad> getListProductosReemplazoPrioridadVigenteAplicable(
			Calendar fechaVenta, Nodo nodo, Short tipoUso) {
		// Only the replacement and suggestion types are served, each from its own cache. A miss
		// queries the DAO with the parent nodes and stores whatever list comes back.
		if (tipoUso == TipoUsoEnum.REEMPLAZO.getId()) {
			List<PromocionPrioridad> list = cacheListProductosReemplazoPrioridadByNodo
					.get(nodo);
			if (list == null) {
				list = getPromocionPrioridadDao()
						.getListPromocionPrioridadVigenteAplicable(tipoUso,
								fechaVenta, nodoManager.getParentNodes(nodo));
				cacheListProductosReemplazoPrioridadByNodo.put(nodo, list);
			}
			return list;
		}
		if (tipoUso == TipoUsoEnum.SUGERENCIA.getId()) {
			List<PromocionPrioridad> list = cacheListProductosSugeridosPrioridadByNodo
					.get(nodo);
			if (list == null) {
				list = getPromocionPrioridadDao()
						.getListPromocionPrioridadVigenteAplicable(tipoUso,
								fechaVenta, nodoManager.getParentNodes(nodo));
				cacheListProductosSugeridosPrioridadByNodo.put(nodo, list);
			}
			return list;
		}
		// Any other usage type gets a new empty list, and nothing is cached for it.
		return new ArrayList<PromocionPrioridad>();
	}

	@Override
	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPromoUsoElemento(
			Collection<PromocionPrioridad> promosUso, Nodo nodo) {
		return getPromocionPrioridadDao().getMapPromoUsoElemento(promosUso,
				nodo);
	}

	@Override
	public long getCountPromoUsoProducto(PromocionPrioridad promoUso) {
		// Read-through lookup: a miss loads the count from the DAO and caches it; the Long is
		// unboxed on return.
		Long count = cacheCountPP.get(promoUso);
		if (count == null) {
			count = getPromocionPrioridadDao().getCountPromoUsoProducto(
					promoUso);
			cacheCountPP.put(promoUso, count);
		}
		return count;
	}

	@Override
	public long getCountPromoUsoGrupo(PromocionPrioridad promoUso) {
		// Same read-through pattern as the product count, but with its own cache.
		Long count = cacheCountPG.get(promoUso);
		if (count == null) {
			count = getPromocionPrioridadDao().getCountPromoUsoGrupo(promoUso);
			cacheCountPG.put(promoUso, count);
		}
		return count;
	}

	@Override
	public Set<Long> findProductIdsConPromosModificadasDesde(Calendar desde,
			Calendar ahora, Nodo nodo) {
		// Uncached; the node is expanded to its parent nodes before the DAO query over the
		// interval from desde to ahora.
		return getPromocionPrioridadDao()
				.findProductIdsConPromosModificadasDesde(desde, ahora,
						nodoManager.getParentNodes(nodo));
	}

	private IPromocionPrioridadDAO getPromocionPrioridadDao() {
		// The cast assumes the DAO configured for this manager implements IPromocionPrioridadDAO;
		// any other DAO throws ClassCastException here.
		return (IPromocionPrioridadDAO) super.getDao();
	}
}
