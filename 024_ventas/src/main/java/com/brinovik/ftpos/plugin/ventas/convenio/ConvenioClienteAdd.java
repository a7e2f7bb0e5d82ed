/*
 * Publisher event carrying an EntidadRelacion as its source; runSync always returns true.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;

public class ConvenioClienteAdd extends Event<EntidadRelacion> {

	public ConvenioClienteAdd(EntidadRelacion source) {
		super(source);
	}

	@Override
	public boolean runSync() {
		return true;
	}
	
}
