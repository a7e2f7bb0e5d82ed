/*
 * Subtype of TipoBasic that adds only its serialVersionUID.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class Unidad extends TipoBasic {
	private static final long serialVersionUID = -2589992947421607594L;
}
