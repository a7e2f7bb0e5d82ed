/*
 * Generic base for the Totales edition events, which adds only constructors with and without a
 * source to OperacionPartChange.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

public class FormaDePagoEdition<T> extends OperacionPartChange<T> {

	public FormaDePagoEdition() {
	}

	public FormaDePagoEdition(T source) {
		super(source);
	}

}
