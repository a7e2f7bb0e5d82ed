/*
 * Plan type catalogue with no members of its own; PlanObraSocial refers to it.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoPlan extends TipoBasic
{
	private static final long serialVersionUID = -759523202686894888L;
}
