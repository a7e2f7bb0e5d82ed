/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVariasOS extends Factura {

	private static final long serialVersionUID = 1215961420356436492L;


}
