/*
 * Subclass of PeriodoBase whose getTipoPeriodo yields an empty string unless a subclass overrides
 * it.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.PeriodoBase;

public class Periodo extends PeriodoBase {
	private static final long serialVersionUID = -2083388989476696351L;

	public String getTipoPeriodo() {
		return "";
	}
}
