/*
 * Carries the index of the column a sort was applied to; read-only after construction.
 */
package com.brinovik.ftpos.grid.sort.event;

public class SortEvent {

	private int columnIndex;

	public SortEvent(int columnIndex) {
		super();
		this.columnIndex = columnIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}
}
