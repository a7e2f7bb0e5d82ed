/*
 * Edition event with no source, so its class alone carries the signal.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

public class TotalesFormaPagoDeleted extends FormaDePagoEdition<Object> {

	public TotalesFormaPagoDeleted() {
	}

}
