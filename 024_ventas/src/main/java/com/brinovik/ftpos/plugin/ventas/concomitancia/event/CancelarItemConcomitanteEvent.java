package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Cancels an item of the concomitant sale. The source is the item's grid row; index is the row's
 * position in the grid.
 */
public class CancelarItemConcomitanteEvent extends Event<Object> {

	private int index;

	public CancelarItemConcomitanteEvent(Object row) {
		super(row);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
