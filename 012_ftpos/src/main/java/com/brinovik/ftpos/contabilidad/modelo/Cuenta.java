/*
 * Subclass of CuentaBase that adds only a serialization version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;

public class Cuenta extends CuentaBase {
	private static final long serialVersionUID = 6444348463998120260L;

}
