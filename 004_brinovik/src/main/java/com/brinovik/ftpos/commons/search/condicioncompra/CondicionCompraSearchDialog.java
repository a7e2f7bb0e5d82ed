/*
 * Opens the purchase-conditions popup over a given shell. Every constructor builds it on a
 * CondicionCompraAsyncProvider, with the "condiciones" caption and the filter field focused.
 */
package com.brinovik.ftpos.commons.search.condicioncompra;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.manager.INodoCondicionProveedorManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;

import org.eclipse.swt.widgets.Shell;

/**
 * Popup de busqueda de condiciones de compra
 * 
 *
 */
public class CondicionCompraSearchDialog extends SimpleSearchDialog<CondicionCompraSearchGridRow> {

	public CondicionCompraSearchDialog(Shell parentShell, INodoCondicionProveedorManager manager) {
		// Uses the one-argument provider, so no node manager is handed to search().
		super(NodoCondicionProveedor.class, parentShell, CondicionCompraSearchGridRow.class, new CondicionCompraAsyncProvider(manager), "condiciones");
		setFocoFiltro(true);
	}
	
	public CondicionCompraSearchDialog(Shell parentShell, INodoCondicionProveedorManager manager, INodoManager nodoManager, int minChars, String filter) {
		// minChars and the initial filter go to the base dialog, along with the provider that
		// carries the node manager.
		super(NodoCondicionProveedor.class, parentShell, CondicionCompraSearchGridRow.class, new CondicionCompraAsyncProvider(manager, nodoManager), "condiciones", minChars, filter);
		setFocoFiltro(true);
	}
	
	public CondicionCompraSearchDialog(Shell parentShell, INodoCondicionProveedorManager proveedorManager, INodoManager nodoManager, String filter) {
		// Delegates with minChars set to 0.
		this(parentShell, proveedorManager, nodoManager, 0, filter);
	}
}
