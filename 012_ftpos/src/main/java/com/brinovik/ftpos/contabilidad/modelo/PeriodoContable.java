/*
 * Periodo subtype that inherits the empty type label and adds only a version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

public class PeriodoContable extends Periodo {
	private static final long serialVersionUID = -8050515296055912574L;
}
