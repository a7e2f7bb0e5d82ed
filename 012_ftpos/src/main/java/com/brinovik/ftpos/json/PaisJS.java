package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.modelo.Pais;

/**
 * Country of an address or a province, as its type fields (id, nombre, descripcion).
 */
public class PaisJS extends TipoJS {

	protected PaisJS() {
	}

	public PaisJS(Pais pais) {
		super(pais);
	}
}
