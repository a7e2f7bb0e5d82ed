package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

/**
 * Evento que ocorre quando seleciona-se uma linha da grade de 
 * formas de pagamento, na tela de concomitancia.
 * 
 */
public class TotalesFormaPagoConcomitanciaSelectionChanged extends Event<OperacionValorGridRow> {

	/**
	 * The payload is the grid row that became selected in the concurrent sale screen.
	 */
	public TotalesFormaPagoConcomitanciaSelectionChanged(OperacionValorGridRow source) {
		super(source);
	}

}
