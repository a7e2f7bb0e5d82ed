package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Objects;

/**
 * Cache key for data of a product in a node. Two keys are equal when the product ids and the
 * node ids are equal; the objects themselves are not kept.
 *
 * @param <P> the kind of product the cached data belongs to
 */
public class ProductoNodoKey<P extends ProductoBase> {

	private final Long idProducto;
	private final Long idNodo;

	public ProductoNodoKey(P producto, Nodo nodo) {
		this.idProducto = producto != null ? producto.getId() : null;
		this.idNodo = nodo != null ? nodo.getId() : null;
	}

	@Override
	public int hashCode() {
		return Objects.hash(idProducto, idNodo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ProductoNodoKey<?> other = (ProductoNodoKey<?>) obj;
		return Objects.equals(idProducto, other.idProducto) && Objects.equals(idNodo, other.idNodo);
	}
}
