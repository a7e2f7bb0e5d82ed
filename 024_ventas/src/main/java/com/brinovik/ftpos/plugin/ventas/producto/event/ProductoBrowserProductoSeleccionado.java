package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

/**
 * Representa el evento de cuando se selecciona un {@link Producto} en el browser de producto 
 */
public class ProductoBrowserProductoSeleccionado extends Event<Producto>{

	/**
	 * Optional grid row tied to the selection; it stays null unless setItemValorGridRow is called
	 * after construction.
	 */
	private ItemValorGridRow row;
	
	public ProductoBrowserProductoSeleccionado(Producto source) {
		super(source);
	}

	public void setItemValorGridRow(ItemValorGridRow row) {
		this.row = row;
	}

	public ItemValorGridRow getItemValorGridRow() {
		return row;
	}
	
}
