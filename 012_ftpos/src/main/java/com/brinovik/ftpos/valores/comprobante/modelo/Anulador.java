/*
 * An abstract Factura subtype for voiding documents. Its constructor marks each new instance with
 * the ANULADOR code through setAnulacion. It also exposes the inherited value items as a typed
 * Set.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.util.Set;

public abstract class Anulador extends Factura {

	private static final long serialVersionUID = -9130356548153354967L;
	
	public static final String ANULADOR = "R";
	public static final String ANULADO = "A";
	
	public static final String NC_ANULADA = "@";
	
	public Anulador() {
		super();
		this.setAnulacion(ANULADOR);
	}
	
	@SuppressWarnings("unchecked")
	public Set<ItemValor> getItemsAnulador() {
		// The cast to Set is checked at run time, so a parent collection that is not a Set throws
		// ClassCastException here.
		return (Set<ItemValor>) super.getItemsValor();
	}

}
