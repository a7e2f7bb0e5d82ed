/*
 * Sales invoice line subtype that adds no fields or behaviour.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class ItemFacturaVentaFT extends ItemFacturaVenta {

	private static final long serialVersionUID = -8185946716757639132L;

}
