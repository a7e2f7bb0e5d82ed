package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Confirms a cash withdrawal (sangria) or supply (suprimento). The source is the amount as typed;
 * tipo tells the two apart ("1" sangria, "2" suprimento).
 */
public class SangriaSupConfirmEvent extends Event<String> {

	private String tipo;

	public SangriaSupConfirmEvent(String valor) {
		super(valor);
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
