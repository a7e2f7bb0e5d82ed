/*
 * Opens the product search dialog over the active workbench window and returns the chosen product,
 * or null when the dialog gives back no row. The managers sit in static fields set through
 * instance setters, so the last call on any instance applies to all of them. setProductoManager
 * and setNodoManager must run before the dialog is opened.
 */
package com.brinovik.ftpos.plugin.menufiscal.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import org.eclipse.ui.PlatformUI;

public class FiscalSearchController {

	private static INodoManager nodoManager;
	private static IProductoManager productoManager;
	private static IGrupoDeProductosManager grupoManager;
	private static ILocalSession localSession;
	
	public void init(){
	}
	
	/**
	 * The managers are passed as they stand; if their setters have not run yet, the dialog
	 * receives null.
	 */
	public Producto openProductSearchDialog() {
		ProductoSearchDialog dialog = new ProductoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				null, productoManager,nodoManager);
		ProductoSearchGridRow productoSearchGridRow = dialog.show();
		Producto p = null;
		if(productoSearchGridRow != null){
			p = productoSearchGridRow.getProducto();
		}
		return p;
	}

	/**
	 * The product manager also supplies the group manager, so both static fields change together.
	 */
	public void setProductoManager(IProductoManager productoManager) {
		this.productoManager = productoManager;
		this.grupoManager = productoManager.getGrupoDeProductosManager();
	}

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
}
