/*
 * Checks that supplier-product-node keys built from separate objects with the same ids are equal
 * and hash alike. Keys with another supplier, or keys of the product-node class, are not equal.
 */
package com.brinovik.ftweb.gestion.producto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import org.junit.Test;

/** The purchase-condition caches keep one entry per supplier, product and node. */
public class ProveedorProductoNodoKeyTest {

	/**
	 * Sets the id on any BasicId and returns it with its own type, so keys can be built inline.
	 */
	private static <T extends com.brinovik.app.manager.BasicId> T conId(T basic, long id) {
		basic.setId(id);
		return basic;
	}

	@Test
	public void keysMatchByIdsAndTellSuppliersApart() {
		Nodo nodo = conId(new Nodo(), 1L);
		ProveedorProductoNodoKey<ProductoBase> clave = new ProveedorProductoNodoKey<ProductoBase>(
				conId(new EntidadThin(), 10L), conId(new ProductoBase(), 100L), nodo);

		// A new node object with the same id, so equality rests on ids and not on identity.
		ProveedorProductoNodoKey<ProductoBase> mismaClave = new ProveedorProductoNodoKey<ProductoBase>(
				conId(new EntidadThin(), 10L), conId(new ProductoBase(), 100L), conId(new Nodo(), 1L));
		ProveedorProductoNodoKey<ProductoBase> otroProveedor = new ProveedorProductoNodoKey<ProductoBase>(
				conId(new EntidadThin(), 11L), conId(new ProductoBase(), 100L), nodo);

		assertEquals(clave, mismaClave);
		assertEquals(clave.hashCode(), mismaClave.hashCode());
		assertFalse(clave.equals(otroProveedor));
		// The same product and node in a key of another class are still not equal.
		assertFalse(clave.equals(new ProductoNodoKey<ProductoBase>(conId(new ProductoBase(), 100L), nodo)));
	}
}
