/*
 * A client debit note whose invoice items are read from and written to the inherited items-valor
 * set, so both accessors see the same collection.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import java.util.Set;

public class NotaDebitoCliente extends Factura {

	private static final long serialVersionUID = 1L;
	
	public static final Long TIPO_VALOR = new Long(172L); // Nota Débito cliente
	
	@Override
	public Set<ItemFactura> getItemsFactura() {
		// An unchecked cast: reading an element throws ClassCastException if the set holds a value
		// that is not an ItemFactura.
		return (Set<ItemFactura>) getItemsValor();
	}
	
	@Override
	public void setItemsFactura(Set<ItemFactura> itemsFactura) {
		setItemsValor(itemsFactura);
	}
}
