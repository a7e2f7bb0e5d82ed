/*
 * Event whose source is the operation model being loaded.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public class OperacionLoad extends Event<OperacionModel> {

	public OperacionLoad(OperacionModel source) {
		super(source);
	}
}
