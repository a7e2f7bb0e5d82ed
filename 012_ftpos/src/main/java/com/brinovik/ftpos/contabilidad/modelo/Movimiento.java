/*
 * Subclass of MovimientoBase that adds only a serialization version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.MovimientoBase;

public class Movimiento extends MovimientoBase {
	private static final long serialVersionUID = 7479948406800308410L;
}
