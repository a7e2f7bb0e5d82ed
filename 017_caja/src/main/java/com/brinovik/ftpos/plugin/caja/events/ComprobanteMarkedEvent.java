/*
 * Publisher event whose source is the single `ComprobanteCajaGridRow` that was marked, passed
 * through unchanged.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;

public class ComprobanteMarkedEvent extends Event<ComprobanteCajaGridRow> {
	public ComprobanteMarkedEvent(ComprobanteCajaGridRow source) {
		super(source);
	}

}
