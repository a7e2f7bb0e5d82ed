/*
 * Feeds the treatment-type dialog with the types the classification manager gives for one Entidad.
 * When that entity is a PlanObraSocial, the types of its obra social are merged in, skipping any
 * already present. The combined list is then sorted by name, and each type becomes one grid row.
 * The dialog's text filter is not read here.
 */
package com.brinovik.ftpos.commons.search.tipotratamiento;

import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TipoTratamientoAsyncProvider extends AsyncProvider<TipoTratamientoSearchGridRow>
{
	private final IClasificacionNormaManager manager;
	private Entidad entidad;

	public TipoTratamientoAsyncProvider(IClasificacionNormaManager clasificacionNormaManager, Entidad entidad) {
		this.manager = clasificacionNormaManager;
		this.entidad = entidad;
	}

	@Override
	protected IPaginableManager getManager() {
		return this.manager;
	}

	@Override
	public List<TipoTratamientoSearchGridRow> search()
	{

		// The list returned here is extended and sorted in place below, so it must be modifiable.
		List<TipoTratamiento> tratamientos = this.manager.getTiposTratamiento(this.entidad);
		List<TipoTratamiento> tratamientosObraSocial = new ArrayList<TipoTratamiento>();

		// a plan also offers the treatment types of its obra social
		if(this.entidad instanceof PlanObraSocial) {
			PlanObraSocial plan = (PlanObraSocial)this.entidad;
			this.entidad = plan;
			tratamientosObraSocial = this.manager.getTiposTratamiento(plan.getObraSocial());

			// contains relies on TipoTratamiento equality, so a type offered by both the plan and
			// its obra social appears once. For example, plan [B, A] and obra social [A, C] give
			// [B, A, C].
			for (TipoTratamiento tipo : tratamientosObraSocial) {
				if (!tratamientos.contains(tipo))
					tratamientos.add(tipo);
			}
		}

		// Sorting by getNombre turns [B, A, C] into [A, B, C]. Every name must be non-null, since
		// compareTo is called on it.
		Collections.sort(tratamientos, new Comparator<TipoTratamiento>() {
			@Override
			public int compare(TipoTratamiento tt1, TipoTratamiento tt2) {
				return tt1.getNombre().compareTo(tt2.getNombre());
			}
		});

		ArrayList<TipoTratamientoSearchGridRow> result = new ArrayList<TipoTratamientoSearchGridRow>();
		TipoTratamientoSearchGridRow row;

		// One row per type, in the sorted order, goes into a new list.
		for(TipoTratamiento elem : tratamientos){
			row = new TipoTratamientoSearchGridRow(elem);

			result.add(row);
		}

		return result;
	}


	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
