package com.brinovik.ftpos.valores.comprobante.modelo;

import java.util.HashSet;

/**
 * Modela una Nota de Débito Electronica
 * 
 *
 */
public class NotaDebitoElectronica extends FacturaVentaElectronica{

	/**
	 * Constructor
	 */
	public NotaDebitoElectronica() {

		 // Only a null set is replaced, so items already set by a superclass constructor are kept.
		 if (getItemsFactura() == null){
			 setItemsFactura(new HashSet<ItemFactura>());
		}
	}		
	
}
