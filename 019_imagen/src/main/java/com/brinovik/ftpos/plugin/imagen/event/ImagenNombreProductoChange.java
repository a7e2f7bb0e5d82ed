/*
 * Publisher event carrying a product image grid row, reusing ProductoOpen's constructor and source
 * type.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoImagenGridRow;

public class ImagenNombreProductoChange extends ProductoOpen {

    public ImagenNombreProductoChange( ProductoImagenGridRow source ) {
        super(source);
    }
}
