/*
 * Carries a state's id and description from SimpleJS plus its color, built from either of two
 * state model types or from raw strings; the string constructor leaves color null.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.modelo.Estado;

public class EstadoJS extends SimpleJS {

	private String color;
	
	private EstadoJS(){
		super();
	}
	
	public EstadoJS(String id, String descripcion) {
		super(id, descripcion);
	}
	
	public EstadoJS(EstadoValor estado){
		super(estado);
		this.color = estado.getColor();
	}
	
	public EstadoJS(Estado estado){
		super(estado);
		this.color = estado.getColor();
	}

	public String getColor() {
		return color;
	}

	protected void setColor(String color) {
		this.color = color;
	}
}
