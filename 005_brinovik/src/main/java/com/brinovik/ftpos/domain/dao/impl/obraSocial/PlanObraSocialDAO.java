/*
 * Searches PlanObraSocial entities, narrowing them by the obraSocial held in the filter entity.
 * findIdsForSearchs takes that id from the filter. When nothing else narrows the search, it runs
 * one criteria built here over the selected node's branch. Otherwise it passes the search to the
 * inherited implementation, which can use addRestriccionesDatosEntidad to add the same obraSocial
 * condition.
 */
package com.brinovik.ftpos.domain.dao.impl.obraSocial;

import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftpos.domain.dao.obraSocial.IPlanObraSocialDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PlanObraSocialDAO extends EntidadDAO<PlanObraSocial> implements IPlanObraSocialDAO {

	public PlanObraSocialDAO() {
		super(PlanObraSocial.class);
	}

	@Override
	protected boolean addRestriccionesDatosEntidad(Criteria criteria, Entidad datosEntidad) {
		boolean hasFilter = false;
		if (datosEntidad != null && datosEntidad instanceof PlanObraSocial) {
			PlanObraSocial datosPOS = (PlanObraSocial) datosEntidad;

			if (datosPOS.getObraSocial() != null) {
				criteria.add(Restrictions.eq("obraSocial.id", datosPOS.getObraSocial().getId()));
				hasFilter = true;
			}
		}
		return hasFilter;
	}

	// ================================================================
	// Camino rápido: si no hay texto, ni ids de entidades, ni tipoFormato,
	// y el filtro es por obraSocial, basta con traer los planes de esa OS
	// habilitados en la rama del nodo seleccionado.
	// ================================================================

	@Override
	public List<Long> findIdsForSearchs(Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo, Long idTipoEntidad, String orderField, boolean ascendingOrder, Long tipoFormato) {
		Long idObraSocial = extraerIdObraSocial(datosEntidad);

		if (debeUsarCaminoRapido(textoBusqueda, idObraSocial, idsEntidades, tipoFormato)) {
			return findIdsByObraSocialHabilitados(idObraSocial, nodo, orderField, ascendingOrder);
		}

		return super.findIdsForSearchs(datosEntidad, textoBusqueda, idsEntidades, nodo, idTipoEntidad, orderField, ascendingOrder, tipoFormato);
	}

	/**
	 * Returns null when the filter is not a PlanObraSocial (null included) or has no obraSocial,
	 * and a null id rules out the fast path.
	 */
	Long extraerIdObraSocial(Entidad datosEntidad) {
		if (datosEntidad instanceof PlanObraSocial) {
			PlanObraSocial datosPOS = (PlanObraSocial) datosEntidad;
			if (datosPOS.getObraSocial() != null) {
				return datosPOS.getObraSocial().getId();
			}
		}
		return null;
	}

	/**
	 * Example: blank text, obraSocial 7, a null id list and a null tipoFormato give true.
	 * Non-blank text, a non-empty id list or any tipoFormato sends the search down the inherited
	 * path.
	 */
	boolean debeUsarCaminoRapido(String textoBusqueda, Long idObraSocial, List<Long> idsEntidades, Long tipoFormato) {
		boolean sinIdsEntidades = (idsEntidades == null || idsEntidades.isEmpty());
		if (StringUtils.isBlank(textoBusqueda) && idObraSocial != null && sinIdsEntidades && tipoFormato == null) {
			return true;
		}
		return false;
	}

	private List<Long> findIdsByObraSocialHabilitados(Long idObraSocial, Nodo nodo, String orderField, boolean ascendingOrder) {
		// nodo must not be null. Its code is bound, in order, to all three placeholders of the
		// filter.
		String codigoJerarquico = nodo.getCodigoJerarquico();

		// Filtro de entidades creadas y habilitadas en la rama del nodo
		String filtroHabilitadoEnRama = "exists (select 1 from entidad e0 where e0.id = this_.id and e0.nodo_creacion in (select id from nodo where ? like codigo_jerarquico || '%'))" + " and exists (select 1 from nodo_por_entidad nxe join nodo n on n.id = nxe.nodo"
				+ " where nxe.entidad = this_.id and ? like n.codigo_jerarquico || '%' and nxe.habilitado)" + " and not exists (select 1 from nodo_por_entidad nxe2 join nodo n2 on n2.id = nxe2.nodo"
				+ " where nxe2.entidad = this_.id and ? like n2.codigo_jerarquico || '%' and not nxe2.habilitado)";

		// Each placeholder puts the selected code to the left of like, so it matches nodes whose
		// code is a prefix of it: the node itself and its ancestors. With code 0102, node 01
		// matches. A plan passes when it was created in such a node, is enabled on at least one of
		// them and disabled on none. this_ is Hibernate's root alias.
		Criteria criteria = findBySQLRestrictionCriteriaOrdered( //
				filtroHabilitadoEnRama, //
				orderField, //
				ascendingOrder, //
				new Object[] { codigoJerarquico, codigoJerarquico, codigoJerarquico } //
		);

		criteria.add(Restrictions.eq("obraSocial.id", idObraSocial));

		return findIds(criteria, null, orderField, ascendingOrder);
	}

}
