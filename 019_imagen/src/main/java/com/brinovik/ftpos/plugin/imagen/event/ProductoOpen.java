/*
 * Publisher event carrying a ProductoImagenGridRow as its source; ImagenNombreProductoChange
 * extends it with the same payload.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoImagenGridRow;

public class ProductoOpen extends Event<ProductoImagenGridRow>{

    public ProductoOpen(ProductoImagenGridRow source) {
        super(source);
    }
}
