package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

/**
 * Evento que ocorre quando seleciona-se uma linha da grade de 
 * formas de pagamento, na tela de concomitancia.
 * 
 */
public class TotalesNombreConcomitanciaSelection extends Event<OperacionValorGridRow> {

	/**
	 * The payload is the grid row picked by name in the concurrent sale screen.
	 */
	public TotalesNombreConcomitanciaSelection(OperacionValorGridRow source) {
		super(source);
	}

}
