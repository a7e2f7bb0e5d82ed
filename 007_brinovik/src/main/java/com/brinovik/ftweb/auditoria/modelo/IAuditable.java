/*
 * Contract for objects that can render their own value as a string for auditing.
 */
package com.brinovik.ftweb.auditoria.modelo;

public interface IAuditable {

	public String valorParaAuditar();
}
