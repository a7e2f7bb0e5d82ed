/*
 * Cash-box operation: adds no behavior beyond its own serial version id.
 */
package com.brinovik.ftpos.operaciones.modelo;

/**
 * Operación de caja.
 */
public class OperacionCaja extends Operacion {
	private static final long serialVersionUID = 8008520650835832204L;
	
}
