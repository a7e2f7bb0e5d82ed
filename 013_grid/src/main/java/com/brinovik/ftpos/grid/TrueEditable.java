/*
 * Editability check that accepts every row, including null, by returning true.
 */
package com.brinovik.ftpos.grid;

public class TrueEditable implements EditableChecker<Object> {

	@Override
	public boolean check(Object row) {
		return true;
	}

}
