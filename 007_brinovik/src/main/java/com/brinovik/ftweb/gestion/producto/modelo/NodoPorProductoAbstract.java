package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

/**
 * Common base of the per-node product data (NodoPorProducto, NodoPorProductoPrecio, ...): the
 * product and the node that the data belongs to.
 */
public abstract class NodoPorProductoAbstract extends Basic {

	private static final long serialVersionUID = -4632905870174385247L;

	protected ProductoBase producto;

	public NodoPorProductoAbstract() {
		super();
	}

	public NodoPorProductoAbstract(ProductoBase producto, Nodo nodo) {
		super();
		this.producto = producto;
		setNodo(nodo);
	}

	public ProductoBase getProducto() {
		return producto;
	}

	public void setProducto(ProductoBase producto) {
		this.producto = producto;
	}
}
