/*
 * Event that carries a mutable sucesso flag. The flag starts false and changes only through
 * setSucesso, so a handler can record the outcome on the event object itself. runSync is
 * overridden to return true.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento para aceitar um processo em curso de concomitancia.
 *
 */
public class ConfirmarPagamentoEvent extends Event<Object> {

	private boolean sucesso = false;

	public ConfirmarPagamentoEvent(Object source) {
		super(source);
	}

	public boolean runSync() {
		return true;
	}

	public boolean isSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

}
