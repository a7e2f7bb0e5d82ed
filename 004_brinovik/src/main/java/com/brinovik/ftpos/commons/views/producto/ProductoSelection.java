/*
 * Wraps one product as a JFace selection that always reports itself as non-empty, even when the
 * product is null.
 */
package com.brinovik.ftpos.commons.views.producto;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import org.eclipse.jface.viewers.ISelection;

public class ProductoSelection implements ISelection {

	public Producto producto;
	
	@Override
	public boolean isEmpty() {
		return false;
	}

	public ProductoSelection(Producto producto) {
		this.producto = producto;
	}

}
