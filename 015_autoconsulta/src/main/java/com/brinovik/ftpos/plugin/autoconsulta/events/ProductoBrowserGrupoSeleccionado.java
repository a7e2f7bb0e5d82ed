/*
 * Event that carries the group picked in the product browser, published so that subscribers can
 * react to that choice.
 */
package com.brinovik.ftpos.plugin.autoconsulta.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;

public class ProductoBrowserGrupoSeleccionado extends Event<Grupo>{

        public ProductoBrowserGrupoSeleccionado(Grupo source) {
                super(source);
        }
}
