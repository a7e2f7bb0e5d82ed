/*
 * Provides read-only access to NodoCondicionProveedor entities. The constructor hands the entity
 * class to the superclass, and the search call reaches its query by casting the superclass's
 * generic DAO to the supplier-condition DAO interface.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.domain.dao.proveedor.INodoCondicionProveedorDAO;
import com.brinovik.ftpos.gestion.manager.INodoCondicionProveedorManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import java.util.List;

/**
 * Manager para el NodoCondicionProveedor
 * @see NodoCondicionProveedor
 *
 */
public class NodoCondicionProveedorManager extends SimpleReadOnlyManager<NodoCondicionProveedor> implements INodoCondicionProveedorManager {


	/**
	 * Constructor por defecto.
	 */
	public NodoCondicionProveedorManager() {
		super(NodoCondicionProveedor.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<NodoCondicionProveedor> findForSearch(String filter, String codigoJerarquico) {
		// The cast requires the DAO held by the superclass to implement
		// INodoCondicionProveedorDAO. Any other DAO throws ClassCastException here, before the
		// search runs.
		return ((INodoCondicionProveedorDAO)getDao()).findForSearch(filter, codigoJerarquico);
	}
}
