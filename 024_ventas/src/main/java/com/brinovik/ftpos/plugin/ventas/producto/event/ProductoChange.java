package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

/**
 * Representa el evento de cuando ocurre un cambio en el combo item de la grilla.
 *
 */
public class ProductoChange extends OperacionPartChange<ItemValorGridRow>{
	
	/**
	 * The source is the grid row whose item combo changed.
	 */
	public ProductoChange(ItemValorGridRow source) {
		super(source);
	}
}
