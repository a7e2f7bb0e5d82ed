/*
 * Cierre subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Informe X - fiscal.
 *
 */
public class InformeX extends Cierre {

	private static final long serialVersionUID = 1389546251727761804L;
}
