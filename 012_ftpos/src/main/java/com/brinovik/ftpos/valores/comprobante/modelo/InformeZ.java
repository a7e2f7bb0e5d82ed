/*
 * Cierre subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * Informe Z - fiscal.
 *
 */
public class InformeZ extends Cierre {

	private static final long serialVersionUID = 5108743558508918342L;

}
