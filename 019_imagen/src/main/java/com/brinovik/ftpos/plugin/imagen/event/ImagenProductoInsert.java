/*
 * Deprecated event; the private constructor blocks creation outside this class.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

@Deprecated
public class ImagenProductoInsert extends Event<Object>{

    private ImagenProductoInsert() {
        super(null);
    }
}
