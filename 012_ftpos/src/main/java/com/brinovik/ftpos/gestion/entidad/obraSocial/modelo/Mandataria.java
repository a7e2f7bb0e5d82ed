/*
 * Subclass of MandatariaBase that adds only a serialization version id.
 */
package com.brinovik.ftpos.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.MandatariaBase;

public class Mandataria extends MandatariaBase {

	private static final long serialVersionUID = 5526944725044028877L;

}
