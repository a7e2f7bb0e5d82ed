/*
 * Caja that reports its creation node as the node returned by getNodoSaldable.
 */
package com.brinovik.ftpos.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CajaBase;

public class Caja extends CajaBase {

	private static final long serialVersionUID = -7173708685991523617L;

	public Nodo getNodoSaldable() {
		return getNodoCreacion();
	}
}
