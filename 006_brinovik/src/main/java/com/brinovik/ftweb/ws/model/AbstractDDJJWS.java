/*
 * Presets the service to DDJJ at construction; ambiente and the alias stay unset.
 */
package com.brinovik.ftweb.ws.model;

public class AbstractDDJJWS extends AbstractAFipWS{
	public AbstractDDJJWS() {
		super();
		this.servicio = ServicioEnum.DDJJ;
	}
}
