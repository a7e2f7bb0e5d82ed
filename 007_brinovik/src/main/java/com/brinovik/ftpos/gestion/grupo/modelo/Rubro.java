/*
 * Grupo subtype identified by the fixed type code 2.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Rubro extends Grupo {

	private static final long serialVersionUID = 1231852792771091354L;

	public final static long TIPO_GRUPO = 2;

}
