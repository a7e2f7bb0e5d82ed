/*
 * Event whose source is a product; the autoconsulta video controller listens for it and plays that
 * product's video.
 */
package com.brinovik.ftpos.plugin.autoconsulta.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

public class ProductoSelectionChange extends Event<Producto> {

        public ProductoSelectionChange(Producto source) {
                super(source);
        }
}
