/*
 * Contract for one grid row: an identifier, the backing data object, and per-column values read
 * and written by column index.
 */
package com.brinovik.ftpos.grid.model;

public interface ZTableRow {

	Object getIdentifier();

	Object getData();

	Object getValue(int columnIndex);

	void setValue(int columnIndex, Object newValue);

}
