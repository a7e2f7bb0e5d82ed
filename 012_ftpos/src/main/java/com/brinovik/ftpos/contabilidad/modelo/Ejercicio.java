/*
 * Subclass of EjercicioBase that adds only a serialization version id.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;

public class Ejercicio extends EjercicioBase {
	private static final long serialVersionUID = 2802454775697164417L;
}
