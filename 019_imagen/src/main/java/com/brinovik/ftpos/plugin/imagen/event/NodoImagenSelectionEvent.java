/*
 * Payload-free event pushed by ChangeNodoImagenHandler, always with a null source.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class NodoImagenSelectionEvent extends Event<Object> { 
    public NodoImagenSelectionEvent() {
        super(null);
    }
}
