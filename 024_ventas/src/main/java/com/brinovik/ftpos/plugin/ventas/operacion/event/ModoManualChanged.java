/*
 * Event whose source is the operation model whose manual mode changed.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public class ModoManualChanged extends Event<OperacionModel> {

	public ModoManualChanged(OperacionModel operacion) {
		super(operacion);
	}

}
