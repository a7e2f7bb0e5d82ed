package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Country of an address or a province.
 */
public class Pais extends TipoBasic {
	private static final long serialVersionUID = -2466069012488911562L;

}
