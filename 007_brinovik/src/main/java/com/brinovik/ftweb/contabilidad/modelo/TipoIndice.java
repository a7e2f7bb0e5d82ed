/*
 * Index type that inherits all of its state and behavior from TipoBasic.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoIndice extends TipoBasic {
	private static final long serialVersionUID = 6078760412088125325L;
}
