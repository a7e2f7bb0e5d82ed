/*
 * An event whose source is an AbstractItemInventarioGridRow; the constructor hands the row
 * straight to the Event superclass.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;

public class ItemStockConfirmRowSelectionEvent extends Event<AbstractItemInventarioGridRow>{

	public ItemStockConfirmRowSelectionEvent(AbstractItemInventarioGridRow source) {
		super(source);
	}
}
