/*
 * Periodo subtype that inherits the empty type label and adds only a version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

public class PeriodoIva extends Periodo {
	private static final long serialVersionUID = 7680103489392564151L;
}
