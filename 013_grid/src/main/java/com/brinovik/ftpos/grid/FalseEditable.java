/*
 * Editable checker that refuses editing for every row.
 */
package com.brinovik.ftpos.grid;

public class FalseEditable implements EditableChecker<Object> {

	@Override
	public boolean check(Object row) {
		return false;
	}

}
