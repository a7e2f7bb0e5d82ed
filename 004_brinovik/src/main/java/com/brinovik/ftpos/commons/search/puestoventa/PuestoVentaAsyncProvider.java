/*
 * Supplies the rows for the point-of-sale search. search asks the manager for active points of
 * sale that match the filter text, limited to the node of the current session. Each result is
 * wrapped in a PuestoVentaSearchGridRow in the order the manager returns.
 */
package com.brinovik.ftpos.commons.search.puestoventa;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.ArrayList;
import java.util.List;

public class PuestoVentaAsyncProvider extends AsyncProvider<PuestoVentaSearchGridRow> {

	private final IPuestoVentaManager manager;
	
	public PuestoVentaAsyncProvider(IPuestoVentaManager manager) {
		this.manager = manager;
	}

	protected IPaginableManager getManager() {
		return this.manager;
	}
	
	@Override
	public List<PuestoVentaSearchGridRow> search() {
		// The session node is read on every search rather than stored, so each query uses whatever
		// node the node manager reports at that moment.
		List<PuestoVentaThin> elementos = manager.getPuestosVentaActivos(this.getFilter().getTextFilter(),this.manager.getNodoManager().getNodoSesion());
		ArrayList<PuestoVentaSearchGridRow> result = new ArrayList<PuestoVentaSearchGridRow>();
		for (PuestoVentaThin elem : elementos) {
			PuestoVentaSearchGridRow row = new PuestoVentaSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
