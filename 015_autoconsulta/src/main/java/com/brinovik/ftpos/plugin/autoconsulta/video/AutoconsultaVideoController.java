/*
 * Plays product videos in response to selection events. On init it registers a handler with the
 * shared Publisher. Each ProductoSelectionChange pushed after that hands its product to the
 * inherited mostrarVideo. init must run for the handler to exist.
 */
package com.brinovik.ftpos.plugin.autoconsulta.video;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.video.VideoController;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.autoconsulta.events.ProductoSelectionChange;

public class AutoconsultaVideoController extends VideoController {

        @Override
        public void init() {
                Publisher.addHandler(new EventHandler<ProductoSelectionChange>(
                                ProductoSelectionChange.class) {

                        @Override
                        public void runEvent(ProductoSelectionChange event) {
                                Producto source = event.getSource();
                                // The event's product goes to mostrarVideo as it is, with no check
                                // of its own here.
                                mostrarVideo(source);
                        }
                });
        }
}
