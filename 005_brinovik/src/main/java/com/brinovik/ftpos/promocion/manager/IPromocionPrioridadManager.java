package com.brinovik.ftpos.promocion.manager;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only access to promotion priorities. Lookups filter by sale date and node.
 */
public interface IPromocionPrioridadManager extends IBasicReadOnlyManager<PromocionPrioridad>{

	public List<PromocionPrioridad> getListPromocionPrioridadVigenteAplicable(Calendar fechaVenta, Nodo nodo);

	/**
	 * Variant for replacement products, filtered additionally by tipoUso. ProductoReemplazoManager
	 * passes the operation's emission date.
	 */
	public List<PromocionPrioridad> getListProductosReemplazoPrioridadVigenteAplicable(Calendar fechaVenta, Nodo nodo, Short tipoUso);

	/**
	 * Devuelve un map con los elementos destino y origen de las promociones prioridad pasadas
	 * por parametro.
	 */
	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPromoUsoElemento(Collection<PromocionPrioridad> promosUso, Nodo nodo);

	/**
	 * Retorna la cantidad de productos asociados a la promocion de prioridad pasada por parametro
	 */
	public long getCountPromoUsoProducto(PromocionPrioridad promoUso);

	/**
	 * Retorna la cantidad de grupos asociados a la promocion de prioridad pasada por parametro
	 */
	public long getCountPromoUsoGrupo(PromocionPrioridad promoUso);

	/** Encuentra los ids de productos vigentes y habilitados, que pertenecen a grupos que tienen promociones con fechas de ultima modificacion desde una fecha */
	public Set<Long> findProductIdsConPromosModificadasDesde(Calendar desde, Calendar ahora, Nodo nodo);

}
