package com.brinovik.ftpos.json;

/**
 * An inventory as the central API reads and updates it, identified by its id.
 */
public class InventarioJS extends BasicIdJS {

	protected InventarioJS() {
	}
}
