/*
 * Plain Event with an OperacionValorGridRow source and no runSync override, set apart from the
 * other row events only by its class.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class TotalesNombreEntidadSelection  extends Event<OperacionValorGridRow>{

	public TotalesNombreEntidadSelection(OperacionValorGridRow source) {
		super(source);
	}
}
