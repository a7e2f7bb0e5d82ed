/*
 * Declares persistence operations for PromocionPrioridad records on top of the generic mutable DAO
 * keyed by Long. Implementations select records for a state, a date and a collection of nodes,
 * update an applied quantity by id, count product or group usage rows, group usage elements by id
 * for one node, and return product ids for a date range.
 */
package com.brinovik.ftpos.dao.promocion;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IPromocionPrioridadDAO extends BaseMutableDAO<Long, PromocionPrioridad>
{
	public abstract Class<PromocionPrioridad> getPersistentClass();

	public abstract List<PromocionPrioridad> getListPromocionPrioridadVigenteAplicable(Short estadoPromocionPrioridad, Calendar fecha, Collection<Nodo> aCircuito);

	public abstract Boolean actualizarCantidadAplicacion(Long idPromocionPrioridad, Integer unidadesConsumidas);

	public abstract long getCountPromoUsoProducto(PromocionPrioridad aPromocionPrioridad);

	public abstract long getCountPromoUsoGrupo(PromocionPrioridad aPromocionPrioridad);

	/**
	 * The wildcard lets one list under a Long key mix usage elements of different types extending
	 * Basic.
	 */
	public abstract Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPromoUsoElemento(Collection<PromocionPrioridad> aCollPromocion, Nodo aNodo);

	public abstract Set<Long> findProductIdsConPromosModificadasDesde(Calendar aFechaDesde, Calendar aFechaHasta, Collection<Nodo> aNodoActual);

}
