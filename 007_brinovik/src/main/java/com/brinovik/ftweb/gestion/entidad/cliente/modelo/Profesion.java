/*
 * Defines a subtype of TipoBasic that adds no state or behaviour beyond its serialVersionUID.
 */
package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class Profesion extends TipoBasic
{

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 3971201798100464991L;

}
