/*
 * The constructor guarantees the item set is non-null by installing an empty HashSet when none
 * exists.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import java.util.HashSet;

public class NotaCreditoElectronica extends Anulador { 

	
	public NotaCreditoElectronica() {
		
		if (getItemsFactura() == null) {
			setItemsFactura(new HashSet<ItemFactura>());
		}
	}
	
}
