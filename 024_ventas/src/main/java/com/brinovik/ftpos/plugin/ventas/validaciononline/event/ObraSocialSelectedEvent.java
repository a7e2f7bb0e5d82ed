/*
 * Event carrying an operation value adapter and a flag that separates a removal from a selection.
 * The setter unboxes its Boolean, so passing null throws NullPointerException.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;

public class ObraSocialSelectedEvent extends Event<OperacionValorAdapter> {

	boolean elimina;

	public boolean getElimina() {
		return elimina;
	}

	public void setElimina(Boolean elimina) {
		this.elimina = elimina;
	}

	public ObraSocialSelectedEvent(OperacionValorAdapter operacionValorAdapter, boolean elimina) {
		super(operacionValorAdapter);
		this.elimina = elimina;
	}

}
