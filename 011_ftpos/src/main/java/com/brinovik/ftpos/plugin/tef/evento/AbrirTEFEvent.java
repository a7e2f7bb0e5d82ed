/*
 * Event carrying a COO number; the base Event gets a null payload and the number is set
 * afterwards.
 */
package com.brinovik.ftpos.plugin.tef.evento;

import com.brinovik.ftpos.commons.publisher.Event;

public class AbrirTEFEvent extends Event< Object > {

    public int coo;

    public AbrirTEFEvent() {
        super( null );
    }

    public int getCoo() {
        return coo;
    }

    public void setCoo( int coo ) {
        this.coo = coo;
    }

}
