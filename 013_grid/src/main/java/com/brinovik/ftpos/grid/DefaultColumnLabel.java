/*
 * ColumnLabel implementation that returns null from getLabel.
 */
package com.brinovik.ftpos.grid;

public class DefaultColumnLabel implements ColumnLabel {

	@Override
	public String getLabel() {
		return null;
	}

}
