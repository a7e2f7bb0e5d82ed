/*
 * A fiscal printer manufacturer record that adds one text field, nome, with a plain getter and
 * setter, to Basic.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * Manufacturer of fiscal printers (ECF).
 */
public class ECFFabricante extends Basic {

	private static final long serialVersionUID = -8790425108416830164L;

	private String nome;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
