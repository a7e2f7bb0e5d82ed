/*
 * Event whose payload is an Operacion, with two optional text fields, tipodesc and valorDesc, kept
 * as plain strings. The constructor sets only the payload, so both fields stay null until their
 * setters are called.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.modelo.Operacion;

public class ConfirmarVendaConcomitanteEvent extends Event<Operacion> {

	private String tipodesc;
	private String valorDesc;

	public ConfirmarVendaConcomitanteEvent(Operacion operacao) {
		super(operacao);
	}

	public String getTipodesc() {
		return tipodesc;
	}

	public void setTipodesc(String tipodesc) {
		this.tipodesc = tipodesc;
	}

	public String getValorDesc() {
		return valorDesc;
	}

	public void setValorDesc(String valorDesc) {
		this.valorDesc = valorDesc;
	}
}
