/*
 * Cierre subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ImpresionCierreAFIP extends Cierre {

	private static final long serialVersionUID = -1953911563430633845L;

}
