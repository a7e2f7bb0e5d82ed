/*
 * Row type offering one dispose method, with no arguments or result.
 */
package com.brinovik.ftpos.grid;

public interface IDisposableGridRow {

	void dispose();
	
}
