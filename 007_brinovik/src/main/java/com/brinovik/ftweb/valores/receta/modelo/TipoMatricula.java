package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

/**
 * Kind of professional registration of a prescriber. clase "P" marks a provincial registration,
 * whose nombre is the province; other classes (national) prefix the nombre with one character.
 */
public class TipoMatricula extends TipoBasic implements Serializable
{
	private static final long serialVersionUID = 2043986413328794455L;

	private String clase;

	public String getClase() {
		return clase;
	}

	public void setClase(String clase) {
		this.clase = clase;
	}
}
