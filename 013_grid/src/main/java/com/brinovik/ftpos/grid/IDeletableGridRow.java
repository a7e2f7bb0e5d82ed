/*
 * Sets and reports a deleted flag on a grid row.
 */
package com.brinovik.ftpos.grid;

public interface IDeletableGridRow {

	public void setDeleted(boolean deleted);
	
	public boolean isDeleted();
	
}
