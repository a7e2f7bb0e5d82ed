/*
 * Serializable subtype of TipoBasic with no members of its own.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class TipoAutorizacionReceta extends TipoBasic implements Serializable 
{	
	private static final long serialVersionUID = 2170385441586558987L;
	
}
