/*
 * Edition event whose source is a java.beans PropertyChangeEvent, passed on unchanged.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import java.beans.PropertyChangeEvent;

public class TotalesDescuentoChange extends FormaDePagoEdition<Object> {

	public TotalesDescuentoChange(PropertyChangeEvent event) {
		super(event);
	}

}
