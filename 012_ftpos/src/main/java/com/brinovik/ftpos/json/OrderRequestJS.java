/*
 * Holds a request listing node ids as strings together with a codificacion value; the constructor
 * takes both, and the setters can replace either one later.
 */
package com.brinovik.ftpos.json;

import java.util.List;

public class OrderRequestJS extends BasicIdJS{

	private List<String> idsNodo;
	private String codificacion;

	public OrderRequestJS(List<String> idsNodo, String codificacion) {
		this.idsNodo = idsNodo;
		this.codificacion = codificacion;
	}

	public List<String> getIdsNodo() {
		return idsNodo;
	}

	public void setIdsNodo(List<String> idsNodo) {
		this.idsNodo = idsNodo;
	}

	public String getCodificacion() {
		return codificacion;
	}

	public void setCodificacion(String codificacion) {
		this.codificacion = codificacion;
	}
}
