/*
 * Publisher event whose source is a search grid row of TipoImagen, typed so subscribers receive
 * that row without casting.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;

public class TipoImagenesChangedEvent extends Event<TipoBasicSearchGridRow<TipoImagen>> {

    public TipoImagenesChangedEvent( TipoBasicSearchGridRow<TipoImagen> source ) {
        super(source);
    }
}
