/*
 * Lets a type that refers to a producto expose it typed as its concrete ProductoBase subtype.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

public interface IReferenciaAProducto<T extends ProductoBase> {

	public T getProducto();
	
}
