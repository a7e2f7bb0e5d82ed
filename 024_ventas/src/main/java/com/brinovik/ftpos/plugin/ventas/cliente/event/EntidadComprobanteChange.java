package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

/**
 * Un evento denotando que la entidad del cliente sufrió algún cambio.
 * Se ejecuta en forma sincrónica.
 *
 */
public class EntidadComprobanteChange extends Event<EntidadComercial>{

	/** Indica si el cambio proviene de una fuente externa al ticket. **/
	private final boolean externalSource;
	
	public EntidadComprobanteChange(EntidadComercial source) {
		super(source);
		// The single-argument form always marks the change as coming from inside the ticket.
		externalSource = false;
	}

	public EntidadComprobanteChange(EntidadComercial source, boolean externalSource) {
		super(source);
		this.externalSource = externalSource;
	}
	
	public boolean isExternalSource() {
		return externalSource;
	}
	
	@Override
	public String toString() {
		// The source part is omitted when null, so the text never shows "source=null".
		return getClass().getSimpleName()
				+ (getSource() != null ? "(source=" + getSource() + ")" : "")
				+ ", externalSource= " + externalSource
				+ ", Id = " + getIdEvento();
	}
	
	public boolean runSync() {
		return true;
	}
	
}
