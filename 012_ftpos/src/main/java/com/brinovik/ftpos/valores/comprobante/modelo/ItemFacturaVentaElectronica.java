/*
 * Sales invoice line type for the electronic invoice, with no added behaviour.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ItemFacturaVentaElectronica extends ItemFacturaVenta {
	private static final long serialVersionUID = 6194837205641928374L;
}
