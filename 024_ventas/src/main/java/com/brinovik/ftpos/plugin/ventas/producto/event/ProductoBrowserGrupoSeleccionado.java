package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;

/**
 * Representa el evento de cuando se selecciona un {@link Grupo} en el browser de producto 
 */
public class ProductoBrowserGrupoSeleccionado extends Event<Grupo>{

	/**
	 * The selected Grupo becomes the event source that handlers read.
	 */
	public ProductoBrowserGrupoSeleccionado(Grupo source) {
		super(source);
	}
	
}
