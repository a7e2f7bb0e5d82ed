package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

/**
 * Evento que indica que se debe cancelar
 * la prescripcion del convenio proporcionada por el usuario
 * en la vista
 *
 */
public class ConvenioViewCancel extends OperacionPartChange<Object> {

	/**
	 * Uses the parent's no-argument constructor, so cancelling attaches no payload.
	 */
	public ConvenioViewCancel(){
	}

	@Override
	public boolean runSync() {
		return true;
	}
}
