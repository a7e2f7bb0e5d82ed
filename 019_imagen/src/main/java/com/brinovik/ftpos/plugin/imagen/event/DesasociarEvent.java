/*
 * Payload-free publisher event, always built with a null source.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class DesasociarEvent extends Event<Object> {

    public DesasociarEvent() {
        super(null);
    }
}
