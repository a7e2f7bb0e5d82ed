/*
 * Contract for looking up a repeated CUIT for a commercial entity within a given company node,
 * with the result returned as a String.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public interface ICuitValidator {
	public String getCuitRepetido( EntidadComercial entidad, Nodo nodoEmpresa );
}
