/*
 * Decides, for one row, whether a cell may be edited.
 */
package com.brinovik.ftpos.grid;

public interface EditableChecker<K> {
	boolean check(K row);
}
