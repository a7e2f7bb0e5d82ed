/*
 * Payload-free event pushed by ChangeTipoImagenHandler, always with a null source.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class TipoImagenSelectionEvent extends Event<Object> { 
    public TipoImagenSelectionEvent() {
        super(null);
    }
}
