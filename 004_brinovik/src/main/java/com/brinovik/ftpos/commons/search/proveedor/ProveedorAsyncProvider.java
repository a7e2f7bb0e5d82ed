/*
 * Supplies provider rows for the search grid. search runs one query for the filter text, adding a
 * parameter map when stock lookup at the provider is on. It then fills each entity's per-node data
 * for the session node. Only entities with a non-blank name are kept, and each row gets the
 * entity's quick code.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProveedorAsyncProvider extends AsyncProvider<ProveedorSearchGridRow> {

	private final IProveedorManager manager;
	private INodoManager nodoManager;
	private Boolean consultaStockEnProveedor;

	/**
	 * Takes the node manager from the provider manager and leaves stock lookup off.
	 */
	public ProveedorAsyncProvider(IProveedorManager manager) {
		this(manager, manager.getNodoManager(), Boolean.FALSE);
	}
	
	public ProveedorAsyncProvider(IProveedorManager manager, INodoManager nodoManager,Boolean consultaStockEnProveedor) {
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.consultaStockEnProveedor=consultaStockEnProveedor;
	}
	
	public ProveedorAsyncProvider(IProveedorManager manager, INodoManager nodoManager) {
		this(manager,nodoManager, Boolean.FALSE);
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<ProveedorSearchGridRow> search() {
		this.firstPageCache = null; // Invalidate cache

		List<EntidadThin> elementos=null;
		// Needs the flag and nodoManager set: the one-argument constructor takes the manager's node
		// manager and no stock query, and this method dereferences both.
		if(consultaStockEnProveedor){
			Map<String, Object>map=null;
			// The map carries consultaStockEnProveedor=true as the extra query parameter.
			map=manager.map("consultaStockEnProveedor", Boolean.TRUE);

			elementos=manager.findForSearchs(getFilter().getTextFilter(),map);		
		}else
			elementos=manager.findForSearchs(getFilter().getTextFilter());

		ArrayList<ProveedorSearchGridRow> result = new ArrayList<ProveedorSearchGridRow>();
		// Must run before the loop, which reads each entity's NodoPorEntidad; an element left
		// without one throws at getCodigoRapido.
		manager.getNodoPorEntidadManager().fillNodoPorEntidad(elementos, nodoManager.getNodoSesion());
		for (EntidadThin elem: elementos) {
			// Null or blank names are dropped, so an entity named "  " gets no row.
			if(StringUtils.isBlank(elem.getNombre()))continue;
			ProveedorSearchGridRow proveedorSearchGridRow = new ProveedorSearchGridRow(elem);
			NodoPorEntidad nxe= elem.getNodoPorEntidad();
			proveedorSearchGridRow.setCodigo_rapido(nxe.getCodigoRapido());
			result.add(proveedorSearchGridRow);
		}

		return result;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
