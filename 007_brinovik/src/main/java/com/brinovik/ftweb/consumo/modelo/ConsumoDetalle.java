package com.brinovik.ftweb.consumo.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * A line of a Consumo. Consumo.addDetalle sets the back-reference.
 */
public class ConsumoDetalle extends Basic {

	private static final long serialVersionUID = 6164403722880350271L;

	private Consumo consumo;

	public Consumo getConsumo() {
		return consumo;
	}
	public void setConsumo(Consumo consumo) {
		this.consumo = consumo;
	}
}
