/*
 * Subtype of TipoBasic that adds only its serialVersionUID.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoCuentaBancaria extends TipoBasic {
	private static final long serialVersionUID = 2741189419432394533L;
}
