package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Objects;

/**
 * Cache key for data of a product from one supplier in a node: a ProductoNodoKey that also
 * compares the supplier id.
 *
 * @param <P> the kind of product the cached data belongs to
 */
public class ProveedorProductoNodoKey<P extends ProductoBase> extends ProductoNodoKey<P> {

	private final Long idProveedor;

	public ProveedorProductoNodoKey(EntidadBase proveedor, P producto, Nodo nodo) {
		super(producto, nodo);
		this.idProveedor = proveedor != null ? proveedor.getId() : null;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(idProveedor);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(idProveedor, ((ProveedorProductoNodoKey<?>) obj).idProveedor);
	}
}
