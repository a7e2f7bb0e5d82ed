/*
 * Declares the paginated, multi-filter search that group managers offer on top of the basic
 * manager operations.
 */
package com.brinovik.ftweb.gestion.grupo;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;

import java.util.Calendar;
import java.util.List;

public interface IGrupoManager<G extends AbstractGrupo> extends IBasicManager<G> {

	/**
	 * The two enabled flags and the leaf flag narrow the results by node hierarchy, and
	 * firstResult and maxResults select the page.
	 */
	public PaginatedResult<G> findByCustomParamsPaginated(Nodo nodo, List<Long> idsNodos, List<Long> idsTipoGrupo, String nombre,
			List<Long> idsEstado, String codigo, Boolean soloHabilitadosPorPadres, Boolean soloHabilitadosPorRama, Calendar actualizationDateFrom,
			Calendar actualizationDateTo, Boolean soloHabilitadosGruposHoja, Integer nivelJerarquico, String orderField, Boolean ascendingOrder,
					int firstResult, int maxResults, Boolean caseSensitive);
}
