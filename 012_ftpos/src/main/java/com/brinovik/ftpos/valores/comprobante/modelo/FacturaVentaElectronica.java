/*
 * Electronic invoice whose constructor always leaves a non-null item set, empty when newly
 * created.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import java.util.HashSet;

public class FacturaVentaElectronica extends Factura {

	public FacturaVentaElectronica() {
		if (this.getItemsFactura() == null) {
			this.setItemsFactura(new HashSet<ItemFactura>());
		}
	}

}
