/*
 * Payload-free event pushed by PerspectiveImagen.execute after the base activation returns.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class PerspectiveImagenActivatedEvent extends Event<Object> { 
    public PerspectiveImagenActivatedEvent() {
        super(null);
    }
}
