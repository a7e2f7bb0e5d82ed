/*
 * Factura subtype that adds only a serial version id.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVariasMandataria extends Factura {

	private static final long serialVersionUID = -7208603993219580671L;

}
