/*
 * Holds product ids and group-type ids for a group search; getters are public but setters are
 * protected, so other packages can read the lists but not set them.
 */
package com.brinovik.ftpos.json;

import java.util.List;

public class ProductsGroupsSearchRequestJS {
	private List<Long> idsProductos;
	private List<Long> idsTiposGrupos;

	protected ProductsGroupsSearchRequestJS() {
	}

	public List<Long> getIdsProductos() {
		return idsProductos;
	}

	protected void setIdsProductos(List<Long> idsProductos) {
		this.idsProductos = idsProductos;
	}

	public List<Long> getIdsTiposGrupos() {
		return idsTiposGrupos;
	}

	protected void setIdsTiposGrupos(List<Long> idsTiposGrupos) {
		this.idsTiposGrupos = idsTiposGrupos;
	}		
}
