/*
 * Subclass of Operacion that adds no fields or behaviour of its own beyond a fixed serial version.
 */
package com.brinovik.ftpos.operaciones.modelo;

public class OperacionEditarValores extends Operacion {
	private static final long serialVersionUID = 1L;

}
