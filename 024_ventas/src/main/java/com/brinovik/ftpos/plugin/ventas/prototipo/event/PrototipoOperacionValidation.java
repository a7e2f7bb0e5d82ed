/*
 * Deprecated event whose source is an Operacion; it adds nothing beyond the base Event
 * constructor.
 */
package com.brinovik.ftpos.plugin.ventas.prototipo.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.modelo.Operacion;

@Deprecated
public class PrototipoOperacionValidation extends Event<Operacion> {

	public PrototipoOperacionValidation(Operacion source) {
		super(source);
	}	
}
