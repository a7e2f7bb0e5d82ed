/*
 * Holds a node id and a list of Long arrays (paresIdProductoIdProveedor). Nothing here checks each
 * array's length or element order, so the code that builds the list and the code that reads it
 * must agree on both.
 */
package com.brinovik.ftpos.json;

import java.util.List;

public class ProductsPriceDetailsRequestJS {
	private Long idNodo;
	private List<Long []> paresIdProductoIdProveedor;

	protected ProductsPriceDetailsRequestJS() {
	}

	public Long getIdNodo() {
		return idNodo;
	}

	protected void setIdNodo(Long idNodo) {
		this.idNodo = idNodo;
	}

	public List<Long[]> getParesIdProductoIdProveedor() {
		return paresIdProductoIdProveedor;
	}

	protected void setParesIdProductoIdProveedor(List<Long[]> paresIdProductoIdProveedor) {
		this.paresIdProductoIdProveedor = paresIdProductoIdProveedor;
	}
}
