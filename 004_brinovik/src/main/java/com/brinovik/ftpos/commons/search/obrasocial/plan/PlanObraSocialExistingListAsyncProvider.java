/*
 * Supplies plan rows from a list handed over up front, without querying. search() wraps each
 * element of the inherited list, in order, as a PlanObraSocialSearchGridRow, and no text filter is
 * applied.
 */
package com.brinovik.ftpos.commons.search.obrasocial.plan;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.ArrayList;
import java.util.List;

public class PlanObraSocialExistingListAsyncProvider extends
		ExistingListAsyncProvider<PlanObraSocial, PlanObraSocialSearchGridRow> {

	public PlanObraSocialExistingListAsyncProvider(List<PlanObraSocial> planes) {
		super(planes);
	}

	@Override
	public List<PlanObraSocialSearchGridRow> search() {
		List<PlanObraSocialSearchGridRow> result = new ArrayList<PlanObraSocialSearchGridRow>();
		// The list field comes from the base class and is filled by super(planes).
		for (PlanObraSocial elem : list) {
			result.add(new PlanObraSocialSearchGridRow(elem));
		}
		return result;
	}
}
