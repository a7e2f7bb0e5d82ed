package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

/**
 * Evento para indicar que la fila seleccionada en la operación de productos
 * cambió (ya sea por un cambio de selección del usuario o por un cambio en la fila
 * seleccionada).
 * Source: fila seleccionada (o nulo)
 */
public class ProductoSelectionChange extends Event<ItemValorGridRow> {

	/**
	 * The source may be null when no row is selected, so handlers must check it first.
	 */
	public ProductoSelectionChange(ItemValorGridRow source) {
		super(source);
	}

}
