/*
 * Publisher event whose source is the Imagen handed to the constructor by the caller.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

public class ImagenSelectedEvent extends Event<Imagen> {

    public ImagenSelectedEvent(Imagen source) {
        super(source);
    }
}
