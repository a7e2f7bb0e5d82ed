/*
 * Gives access to the underlying row object of type T.
 */
package com.brinovik.ftpos.grid;

public interface IGridRow<T> {
	
	T getRow();

}
