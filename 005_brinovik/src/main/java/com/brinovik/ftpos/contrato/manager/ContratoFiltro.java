/*
 * Holds the search criteria for finding contracts by name or code within a node, as read by
 * findByNombreOrCodigoPaginated in ContratoManager. Instances come only from crear(), and each
 * con* method sets one criterion and returns the same object so calls can be chained. Name and
 * code are normalized on read, while the node and both node-scope flags are returned as stored.
 */
package com.brinovik.ftpos.contrato.manager;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;

public class ContratoFiltro {
	private static final String DEFAULT_NOMBRE = "";
	private static final String DEFAULT_CODIGO = "";
	private static final boolean DEFAULT_CONSIDERAR_NODOS_HIJOS = false;
	private static final boolean DEFAULT_CONSIDERAR_NODOS_PADRES = true;
	private String nombre;
	private String codigo;
	private NodoBase nodo;
	private boolean considerarNodosHijos;
	private boolean considerarNodosPadres;

	/**
	 * Private so crear() is the only way in; starts with empty name and code, no node, child nodes
	 * excluded and parent nodes included.
	 */
	private ContratoFiltro() {
		this.nombre = DEFAULT_NOMBRE;
		this.codigo = DEFAULT_CODIGO;
		this.considerarNodosHijos = DEFAULT_CONSIDERAR_NODOS_HIJOS;
		this.considerarNodosPadres = DEFAULT_CONSIDERAR_NODOS_PADRES;
	}

	public static ContratoFiltro crear() {
		return new ContratoFiltro();
	}

	/**
	 * A null set through conNombre reads back as "", and surrounding spaces are dropped, so "  abc
	 * " comes back as "abc"; getCodigo behaves the same.
	 */
	public String getNombre() {
		if (nombre == null) {
			return "";
		}
		return nombre.trim();
	}

	public String getCodigo() {
		if (codigo == null) {
			return "";
		}
		return codigo.trim();
	}

	public NodoBase getNodo() {
		return nodo;
	}
	
	public boolean isConsiderarNodosHijos() {
		return considerarNodosHijos;
	}
	
	public boolean isConsiderarNodosPadres() {
		return considerarNodosPadres;
	}

	public ContratoFiltro conNombre(String nombre) {
		this.nombre = nombre;
		return this;
	}

	public ContratoFiltro conCodigo(String codigo) {
		this.codigo = codigo;
		return this;
	}

	public ContratoFiltro conNodo(NodoBase nodo) {
		this.nodo = nodo;
		return this;
	}
	
	public ContratoFiltro conConsiderarNodosHijos(boolean considerarNodosHijos) {
		this.considerarNodosHijos = considerarNodosHijos;
		return this;
	}
	
	public ContratoFiltro conConsiderarNodosPadres(boolean considerarNodosPadres) {
		this.considerarNodosPadres = considerarNodosPadres;
		return this;
	}
}
