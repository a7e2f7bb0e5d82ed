package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * Evento despachado cuando se selecciona la entidad asociada al convenio
 *
 */
public class ConvenioViewEntidadSelected extends ConvenioViewEditionEvent<Entidad> {

	/**
	 * The selected entidad travels as the event source.
	 */
	public ConvenioViewEntidadSelected(Entidad entidad) {
		super(entidad);
	}

}
