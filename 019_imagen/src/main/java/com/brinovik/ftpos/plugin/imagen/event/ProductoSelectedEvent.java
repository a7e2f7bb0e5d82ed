/*
 * Publisher event whose source is a Producto model object passed in by the caller.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

public class ProductoSelectedEvent extends Event<Producto> {

    public ProductoSelectedEvent(Producto source) {
        super(source);
    }
}
