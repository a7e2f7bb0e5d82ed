/*
 * Runs the shared paginated group search for managers whose group type extends AbstractGrupo.
 * findByCustomParamsPaginated turns its optional filters into a property-to-value map and works
 * out the enabled-group flags. When one is needed, it also fetches two lists of hierarchical node
 * codes through nodoManager. It then asks the subclass DAO for matching ids and lets getPage cut
 * and load the requested page. Subclasses supply only the DAO and the group class.
 */
package com.brinovik.ftweb.gestion.grupo;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PeriodFilter;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractGrupoManager<G extends AbstractGrupo> extends SimpleManager<G> implements IGrupoManager<G> {

	@Autowired
	protected INodoManager nodoManager;

	/**
	 * Each subclass supplies this DAO, and the same DAO both finds the ids and serves getPage.
	 */
	protected abstract IGrupoDAO<G> getGrupoDao();

	public AbstractGrupoManager(Class<G> groupClass) {
		super(groupClass);
	}

	@Override
	public PaginatedResult<G> findByCustomParamsPaginated(Nodo nodo, List<Long> idsNodos, List<Long> idsTipoGrupo, String nombre,
			List<Long> idsEstado, String codigo, Boolean soloHabilitadosPorPadres, Boolean soloHabilitadosPorRama, Calendar actualizationDateFrom,
			Calendar actualizationDateTo, Boolean soloHabilitadosGruposHoja, Integer nivelJerarquico, String orderField, Boolean ascendingOrder,
			int firstResult, int maxResults, Boolean caseSensitive) {

		Map<String, Object> map = new HashMap<String, Object>();
		// Unlike the other filters, this key is always set, so a null or empty idsNodos is passed
		// on as its value.
		map.put("nodoCreacion.id", idsNodos);

		if (idsEstado != null && !idsEstado.isEmpty()) {
			map.put("estado.id", idsEstado);
		}
		
		if (idsTipoGrupo != null && !idsTipoGrupo.isEmpty()) {
			map.put("tipoGrupo.id", idsTipoGrupo);
		}
		
		if (codigo != null) {
			map.put("codigo", codigo);
		}
		
		// The update-date period is applied only when both bounds are present; a single bound is
		// ignored.
		if (actualizationDateFrom != null && actualizationDateTo != null) {
			map.put("fechaActualizacion", new PeriodFilter(DateUtils.setMillisecondsToStarDay(actualizationDateFrom),
					DateUtils.setMillisecondsToEndDay(actualizationDateTo)));
		}

		boolean usarFiltroGruposHabilitados = Util.isTrue(soloHabilitadosPorPadres) || Util.isTrue(soloHabilitadosPorRama);
		// When both flags are true, usar is true and soloPorPadres is false, so the branch list
		// wins over the parents list.
		boolean soloGruposHabilitadosPorPadres = Util.isTrue(soloHabilitadosPorPadres) && !Util.isTrue(soloHabilitadosPorRama);
		boolean soloGruposHabilitadosHoja = Util.isTrue(soloHabilitadosGruposHoja);

		List<String> codJerNodosPadres = null;
		List<String> codJerNodosRama = null;
		if (usarFiltroGruposHabilitados) {
			codJerNodosPadres = this.nodoManager.getVectorNodosPadres(nodo.getCodigoJerarquico());
			Collections.reverse(codJerNodosPadres);

			codJerNodosRama = new ArrayList<String>();

			List<Nodo> nodos = nodoManager.getParentAndChildrenNodes(nodo);

			for (Nodo n : nodos) {
				codJerNodosRama.add(n.getCodigoJerarquico());
			}
		}

		// nodo must be non-null even when no enabled filter is used, since its hierarchical code
		// is always passed here.
		List<Long> idsGruposEncontrados = this.getGrupoDao().findForSeachesIds(nombre, map, usarFiltroGruposHabilitados, soloGruposHabilitadosPorPadres,
				soloGruposHabilitadosHoja, nodo.getCodigoJerarquico(), codJerNodosPadres, codJerNodosRama, nivelJerarquico, orderField, ascendingOrder,
				caseSensitive);

		return this.getPage(idsGruposEncontrados, orderField, ascendingOrder, firstResult, maxResults, this.getGrupoDao());
	}


}
