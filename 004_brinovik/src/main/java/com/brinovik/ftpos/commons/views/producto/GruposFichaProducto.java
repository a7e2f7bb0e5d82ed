/*
 * Filters groups by group-type ids and returns a new list ordered by the requested types, not by
 * the input order.
 */
package com.brinovik.ftpos.commons.views.producto;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

final class GruposFichaProducto {

	private GruposFichaProducto() {
	}

	static List<GrupoBase> seleccionar(List<GrupoBase> grupos, List<Long> tiposGrupo) {
		if (grupos == null) {
			return Collections.emptyList();
		}
		// With no type filter every group is kept, in a copy, so callers can change the result
		// without touching the input list.
		if (tiposGrupo == null || tiposGrupo.isEmpty()) {
			return new ArrayList<GrupoBase>(grupos);
		}

		List<GrupoBase> seleccionados = new ArrayList<GrupoBase>();
		// The LinkedHashSet drops repeated ids but keeps their first order; for example, types [2,
		// 1, 2] give all type-2 groups and then all type-1 groups, each only once.
		for (Long tipoGrupo : new LinkedHashSet<Long>(tiposGrupo)) {
			for (GrupoBase grupo : grupos) {
				if (tipoGrupo.equals(grupo.getTipoGrupo().getId())) {
					seleccionados.add(grupo);
				}
			}
		}
		return seleccionados;
	}

}
