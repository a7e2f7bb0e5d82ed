/*
 * Builds the rows for the health-insurer search grid. search() reads a global parameter to decide
 * whether insurers without a quick code are shown. When they are not, it passes the manager a
 * restriction map holding the parent nodes and later sorts the results by quick code. In both
 * cases the results are deduplicated in their original order and their per-node data is filled for
 * the session node before each one is wrapped in an ObraSocialSearchGridRow.
 */
package com.brinovik.ftpos.commons.search.obrasocial;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ObraSocialAsyncProvider extends AsyncProvider<ObraSocialSearchGridRow> {

	private final IEntidadManager<ObraSocial, EntidadRelacion> manager;

	public ObraSocialAsyncProvider(IEntidadManager<ObraSocial, EntidadRelacion> manager) {
		this.manager = manager;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ObraSocialSearchGridRow> search() {
		// Stays null when the parameter allows insurers without a quick code, so findForSearchs
		// then filters by the text alone.
		Map<String, Object> map = null;

		boolean verObrasSocialesSinCodigoRapido = Parametro.getManagerInstance().verObrasSocialesSinCodigoRapido();
		if (!verObrasSocialesSinCodigoRapido) {
			map = manager.map("soloConCodigoRapido", true, "nodos", manager.getNodoManager().getParentNodes());
		}
		List<ObraSocial> elementos = manager.findForSearchs(getFilter().getTextFilter(), map);
		
		// Passing through a LinkedHashSet drops repeats by equals/hashCode and keeps first-seen
		// order, so [A, B, A] becomes [A, B].
		elementos = new ArrayList<ObraSocial>(new LinkedHashSet<ObraSocial>(elementos));
		
		List<ObraSocialSearchGridRow> result = new ArrayList<ObraSocialSearchGridRow>();
		
		// Runs before the sort so that the per-node data the comparator reads is loaded for the
		// session node.
		manager.getNodoPorEntidadManager().fillNodoPorEntidad(elementos, manager.getNodoManager().getNodoSesion()); 
		
		if (!verObrasSocialesSinCodigoRapido) {
			Collections.sort(elementos, new Comparator<ObraSocial>() {
				@Override
				public int compare(ObraSocial o1, ObraSocial o2) {
					NodoPorEntidad nxeCR1 = o1.getNodoPorEntidadCodigoRapido();
					NodoPorEntidad nxeCR2 = o2.getNodoPorEntidadCodigoRapido();
					// A missing node entry or a null code becomes "", which sorts before every
					// non-empty code. The comparison is lexicographic, so "10" sorts before "9".
					String cr1 = nxeCR1 != null && nxeCR1.getCodigoRapido() != null ? nxeCR1.getCodigoRapido() : "";
					String cr2 = nxeCR2 != null && nxeCR2.getCodigoRapido() != null ? nxeCR2.getCodigoRapido() : "";
					return cr1.compareTo(cr2);
				}
			});
		}
		
		for (ObraSocial elem : elementos) {
			result.add(new ObraSocialSearchGridRow(elem));
		}

		return result;
	}
	
	protected boolean isFilterTextUpperCased() {
		return false;
	};
}
