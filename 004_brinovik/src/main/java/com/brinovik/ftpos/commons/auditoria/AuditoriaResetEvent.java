package com.brinovik.ftpos.commons.auditoria;

/**
 * Evento para un reseteo de los datos de auditoria.
 * 
 */
public class AuditoriaResetEvent extends AbstractAuditoriaEvent<Object> {

	/**
	 * Constructor.
	 */
	public AuditoriaResetEvent() {
		super(null);
	}

}
