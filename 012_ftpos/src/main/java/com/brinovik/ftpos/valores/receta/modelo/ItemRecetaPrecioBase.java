package com.brinovik.ftpos.valores.receta.modelo;

public class ItemRecetaPrecioBase extends ItemReceta {

	private static final long serialVersionUID = 1L;
	
	/**
	 * No se copia el precio del comprobante.
	 */
	@Override
	public boolean debeCopiarPrecioDelComprobante() {
		// Always false for this subclass, so the comprobante's price is never copied onto the
		// item.
		return false;
	}

}
