/*
 * Publisher event whose payload is the Grupo passed to the constructor, as given.
 */
package com.brinovik.ftpos.plugin.productos.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;

public class ProductoBrowserGrupoSeleccionado extends Event<Grupo> {
	
	public ProductoBrowserGrupoSeleccionado(Grupo data) {
		super(data);
	}

}
