/*
 * Grupo subtype identified by the fixed type code 5.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class ControlPrecio extends Grupo {

	private static final long serialVersionUID = -5905434132928541399L;

	public final static long TIPO_GRUPO = 5;

}
