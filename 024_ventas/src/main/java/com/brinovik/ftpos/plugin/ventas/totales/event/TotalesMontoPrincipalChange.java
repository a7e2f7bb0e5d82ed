/*
 * Unlike the selection events, it extends FormaDePagoEdition and carries the edited
 * OperacionValorGridRow as its source.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class TotalesMontoPrincipalChange extends FormaDePagoEdition<OperacionValorGridRow> {

	public TotalesMontoPrincipalChange(OperacionValorGridRow source) {
		super(source);
	}
}
