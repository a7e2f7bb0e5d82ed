/*
 * Publisher event whose payload is the Producto passed to the constructor, as given.
 */
package com.brinovik.ftpos.plugin.productos.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

public class ProductoSelectionChange extends Event<Producto> {


	public ProductoSelectionChange(Producto productoSeleccionado) {
		super(productoSeleccionado);
	}
	
}
