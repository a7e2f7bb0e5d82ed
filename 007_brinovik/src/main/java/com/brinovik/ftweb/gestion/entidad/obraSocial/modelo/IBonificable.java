/*
 * Common read access to a bonificacion amount, a bonifica-receta flag and an Entidad.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.math.BigDecimal;

public interface IBonificable {
	BigDecimal getBonificacion();
	Boolean isBonificaReceta();
	Entidad getEntidad();
}
