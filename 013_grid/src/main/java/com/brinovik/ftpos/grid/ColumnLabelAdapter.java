/*
 * ColumnLabel implementation whose getLabel always returns null.
 */
package com.brinovik.ftpos.grid;

public class ColumnLabelAdapter implements ColumnLabel {

	@Override
	public String getLabel() {
		return null;
	}

}
