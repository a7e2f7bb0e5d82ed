/*
 * Feeds the purchase-conditions search popup. search() asks the manager for supplier conditions
 * that match the popup's text filter within the session node's hierarchical code. It then copies
 * each result's id, name, four discounts and two bonus values into a CondicionCompraSearchGridRow.
 * getManager hands the same manager to the AsyncProvider base, and isFilterTextUpperCased is
 * overridden to return false.
 */
package com.brinovik.ftpos.commons.search.condicioncompra;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.manager.INodoCondicionProveedorManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder para el popup de busqueda de Condiciones de proveedores
 * 
 */
public class CondicionCompraAsyncProvider extends AsyncProvider<CondicionCompraSearchGridRow> {

	private final INodoCondicionProveedorManager manager;
	/**
	 * Read by search() to find the session node; it is assigned only by the two-argument
	 * constructor.
	 */
	private INodoManager nodoManager;


	public CondicionCompraAsyncProvider(INodoCondicionProveedorManager manager) {
		this.manager = manager;	
	}
	
	public CondicionCompraAsyncProvider(INodoCondicionProveedorManager manager, INodoManager nodoManager) {
		this.manager = manager;
		this.nodoManager = nodoManager;
	}


	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<CondicionCompraSearchGridRow> search() {
		// The second argument limits matches to the hierarchical code of the node held in the
		// current session.
		List<NodoCondicionProveedor> elementos = manager.findForSearch(getFilter().getTextFilter(), nodoManager.getNodoSesion().getCodigoJerarquico());
		ArrayList<CondicionCompraSearchGridRow> result = new ArrayList<CondicionCompraSearchGridRow>();
		for (NodoCondicionProveedor elem : elementos) {
			CondicionCompraSearchGridRow proveedorSearchGridRow = new CondicionCompraSearchGridRow();
			proveedorSearchGridRow.setId(elem.getId());
			proveedorSearchGridRow.setNombre(elem.getNombre());
			proveedorSearchGridRow.setDescuento1(elem.getDescuento1());
			proveedorSearchGridRow.setDescuento2(elem.getDescuento2());
			proveedorSearchGridRow.setDescuento3(elem.getDescuento3());
			proveedorSearchGridRow.setDescuento4(elem.getDescuento4());
			// Bonificacion 1 and 2 fill the row's cantidad1 and cantidad2, shown as the "Cant 1"
			// and "Cant 2" columns.
			proveedorSearchGridRow.setCantidad1(elem.getBonificacion1());
			proveedorSearchGridRow.setCantidad2(elem.getBonificacion2());
			result.add(proveedorSearchGridRow );
		}
		return result;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
