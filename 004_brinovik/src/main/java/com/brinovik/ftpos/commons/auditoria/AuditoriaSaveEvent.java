package com.brinovik.ftpos.commons.auditoria;

import com.brinovik.ftpos.operaciones.modelo.Operacion;

/**
 * Evento con los datos para el guardado de auditoria.
 * 
 */
public class AuditoriaSaveEvent extends AbstractAuditoriaEvent<Operacion> {

	/**
	 * Constructor.
	 * 
	 * @param operacion
	 *            datos de la auditoria
	 */
	public AuditoriaSaveEvent(final Operacion operacion) {
		super(operacion);
	}

	/**
	 * Unlike the other audit events, the save event is marked to run synchronously.
	 */
	@Override
	public boolean runSync() {
		return true;
	}

}
