/*
 * Entity subtype written with discriminator value "2"; it holds no state of its own and only calls
 * the inherited constructor.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Clasificacion de entidades: agrupa grupos de entidades (ClasificacionGrupoDeEntidades).
 */
@Entity
@DiscriminatorValue("2")
public class ClasificacionEntidades extends AbstractClasificacion {

	private static final long serialVersionUID = -1130486205384946512L;

	public ClasificacionEntidades()
	{
		super();
	}
}
