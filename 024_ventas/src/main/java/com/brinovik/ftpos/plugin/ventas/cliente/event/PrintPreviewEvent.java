/*
 * Event whose source is a TipoOperacion.FormaCierre value, given at construction and passed
 * straight to Event.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

public class PrintPreviewEvent extends Event<TipoOperacion.FormaCierre>{

	public PrintPreviewEvent(TipoOperacion.FormaCierre formaCierre){
		super(formaCierre);
	}
	
}
