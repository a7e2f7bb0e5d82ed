/*
 * Holds one node id and a list of product ids for a best-provider request; the setters are
 * protected.
 */
package com.brinovik.ftpos.json;

import java.util.List;

public class ProvidersBestProviderRequestJS {
	private Long idNodo;
	private List<Long> idsProductos;
	
	protected ProvidersBestProviderRequestJS()
	{		
	}

	public Long getIdNodo() {
		return idNodo;
	}

	protected void setIdNodo(Long idNodo) {
		this.idNodo = idNodo;
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	protected void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}
}
