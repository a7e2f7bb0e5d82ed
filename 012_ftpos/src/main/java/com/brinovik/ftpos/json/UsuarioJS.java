/*
 * Builds a user's JSON-shaped value from a security user record, from that record plus the user's
 * nodes, or from a bare id. The record is also passed to the base class, while this class copies
 * the alias, description, observation, external code, mail and three serial numbers. entidades
 * stays null unless the two-argument constructor or its setter sets it.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class UsuarioJS extends BasicJS {
	private String alias;
	private String descripcion;
	private String observacion;
	private String codigoExterno;
	private List<NodoJS> entidades;
	private String mails;
	private String serialNumber1;
	private String serialNumber2;
	private String serialNumber3;

	protected UsuarioJS() {
	}

	/**
	 * Sets only the inherited id, as the string form of the Long; for example, 42L becomes "42". A
	 * null id leaves id and every other field null, and the base class is built through its no-arg
	 * constructor.
	 */
	public UsuarioJS(Long id) {
		if (id == null) {
			return;
		}
		this.id = id.toString();
	}

	public UsuarioJS(SegUsuario usuario) {
		super(usuario);
		if (usuario == null) {
			return;
		}
		this.alias = usuario.getAlias();
		this.descripcion = usuario.getDescripcion();
		this.observacion = usuario.getObservacion();
		this.codigoExterno = usuario.getCodigoExterno();
		// The record's single getMail value is stored under the field named mails.
		this.mails = usuario.getMail();
		this.serialNumber1 = usuario.getSerialNumber1();
		this.serialNumber2 = usuario.getSerialNumber2();
		this.serialNumber3 = usuario.getSerialNumber3();
	}

	public UsuarioJS(SegUsuario usuario, Collection<Nodo> nodos) {
		// Runs the single-record copy first, then maps each node to a new NodoJS in the
		// collection's iteration order. A null nodos throws NullPointerException, while a null
		// usuario still gets its entidades filled.
		this(usuario);
		this.entidades = nodos.stream().map(nodo -> new NodoJS(nodo)).collect(Collectors.toList());
	}

	public String getAlias() {
		return alias;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getObservacion() {
		return observacion;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public List<NodoJS> getEntidades() {
		return entidades;
	}

	public String getMails() {
		return mails;
	}

	public String getSerialNumber1() {
		return serialNumber1;
	}

	public String getSerialNumber2() {
		return serialNumber2;
	}

	public String getSerialNumber3() {
		return serialNumber3;
	}

	protected void setAlias(String alias) {
		this.alias = alias;
	}

	protected void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	protected void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	protected void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	protected void setEntidades(List<NodoJS> entidades) {
		this.entidades = entidades;
	}

	protected void setMails(String mails) {
		this.mails = mails;
	}

	protected void setSerialNumber1(String serialNumber1) {
		this.serialNumber1 = serialNumber1;
	}

	protected void setSerialNumber2(String serialNumber2) {
		this.serialNumber2 = serialNumber2;
	}

	protected void setSerialNumber3(String serialNumber3) {
		this.serialNumber3 = serialNumber3;
	}
}
