/*
 * Serializable subtype of TipoBasic that declares nothing further.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class TipoReceta extends TipoBasic implements Serializable 
{
	private static final long serialVersionUID = 6390981181803550401L;

}
