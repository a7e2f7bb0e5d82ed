/*
 * Serializable subtype of TipoBasic that adds two codes, NORMAL as 1 and PROLONGADO as 2.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class TipoTratamiento extends TipoBasic implements Serializable
{
	private static final long serialVersionUID = -6153981934134085422L;

	//Codigos
	public static final Long NORMAL = 1L;
	public static final Long PROLONGADO = 2L;

}
