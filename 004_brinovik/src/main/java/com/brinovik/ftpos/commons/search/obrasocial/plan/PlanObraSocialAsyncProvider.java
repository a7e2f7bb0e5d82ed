/*
 * Loads the plans for the plan search grid. Without a parent plan the parameter map stays empty,
 * so only the text filter reaches findForSearchs. With a parent plan it adds parameters for the
 * relation type, for the related entities (the parent plan, its insurer and the parent nodes) and
 * for the relation node. The results are deduplicated in their original order and their per-node
 * data is filled for the session node before each one is wrapped in a row.
 */
package com.brinovik.ftpos.commons.search.obrasocial.plan;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanObraSocialAsyncProvider extends AsyncProvider<PlanObraSocialSearchGridRow> {

	private final IEntidadManager<PlanObraSocial, EntidadRelacion> manager;
	private final PlanObraSocial planObraSocialPadre;
	/**
	 * Sent as the value of the "entidadRelaciones.tipoRelacion.id" parameter, and only when a
	 * parent plan is given.
	 */
	private final long tipoRelacion;

	public PlanObraSocialAsyncProvider(IEntidadManager<PlanObraSocial, EntidadRelacion> manager, PlanObraSocial planObraSocialPadre,
			long tipoRelacion) {
		this.manager = manager;
		this.planObraSocialPadre = planObraSocialPadre;
		this.tipoRelacion = tipoRelacion;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<PlanObraSocialSearchGridRow> search() {
		Map<String, Object> params = new HashMap<String, Object>();

		if(planObraSocialPadre != null) {
			// Being a set, it holds each entity once, whatever is added to it.
			Set<Entidad> entidades = new HashSet<Entidad>(2);
			entidades.add(planObraSocialPadre);
			entidades.add(planObraSocialPadre.getObraSocial());
			entidades.add(planObraSocialPadre.getObraSocial());
			
			List<Nodo> parentNodes = manager.getNodoManager().getParentNodes();
			// Nodes can go into a Set<Entidad>, so Nodo is an Entidad here. The same parent-node
			// list is also sent separately under the node key.
			entidades.addAll(parentNodes);
			
			params.put("entidadRelaciones.tipoRelacion.id", tipoRelacion);
			params.put("entidadRelaciones.entidadRelacion", entidades);
			params.put("entidadRelaciones.nodo", parentNodes);
		}

		// A LinkedHashSet drops repeated plans while keeping the search order, as in the insurer
		// provider.
		List<PlanObraSocial> elementos = new ArrayList<PlanObraSocial>(new LinkedHashSet<PlanObraSocial>(
				manager.findForSearchs(getFilter().getTextFilter(), params)));

		List<PlanObraSocialSearchGridRow> result = new ArrayList<PlanObraSocialSearchGridRow>();

		// Fills the per-node data that the row's quick-code column reads later.
		manager.getNodoPorEntidadManager().fillNodoPorEntidad(elementos, manager.getNodoManager().getNodoSesion());

		for (PlanObraSocial elem : elementos) {
			result.add(new PlanObraSocialSearchGridRow(elem));
		}

		return result;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	};
}
