package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

/**
 * Evento disparado para abrir al navegador de productos
 * Source: ItemValorGridRow (FILA A LA QUE PERTENECE EL OPENER)
 *
 */
public class ProductoOpen extends Event<ItemValorGridRow> {

	/**
	 * The source is the row that owns the opener which launched the browser.
	 */
	public ProductoOpen(ItemValorGridRow source) {
		super(source);
	}
}
