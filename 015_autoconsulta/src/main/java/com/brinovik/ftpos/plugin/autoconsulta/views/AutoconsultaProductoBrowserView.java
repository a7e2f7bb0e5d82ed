/*
 * Product browser view for autoconsulta: when the inherited browser reports a chosen group, it
 * publishes a ProductoBrowserGrupoSeleccionado event on the shared Publisher.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoBrowserView;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.plugin.autoconsulta.events.ProductoBrowserGrupoSeleccionado;

public class AutoconsultaProductoBrowserView extends ProductoBrowserView{

        public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.views.autoconsultaproductobrowserview";

        @Override
        public String getId() {
                return ID;
        }

        @Override
        protected void fireGrupoSeleccionado(Grupo grupoSeleccionado) {
                Publisher.pushEvent(new ProductoBrowserGrupoSeleccionado(grupoSeleccionado));
        }
}
