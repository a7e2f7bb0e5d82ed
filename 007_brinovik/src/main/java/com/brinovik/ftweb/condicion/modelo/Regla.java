/*
 * A named rule holding an expression string and notes. Its text form shows the notes followed by
 * the expression, and its audit text lists only the name and the notes.
 */
package com.brinovik.ftweb.condicion.modelo;

import com.brinovik.ftweb.app.manager.Basic;

public class Regla extends Basic {
	
	private static final long serialVersionUID = 2402544702264402508L;
	
	private String nombre;
	private String observaciones;
	private String expresion;
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	
	public String getExpresion() {
		return expresion;
	}
	public void setExpresion(String expresion) {
		this.expresion = expresion;
	}
	
	public String toString() {
		// Plain concatenation turns a null field into "null"; observaciones "x" with expresion
		// "a>1" gives "x ( a>1 )".
		return observaciones + " ( " + expresion + " )";
	}
	
	@Override
	public String valorParaAuditar() {
		String toString = new String();

		if(nombre!=null)
			toString += "nombre=" + nombre;
		// Joins with ", " only when a name came first; the expression never goes into the audit
		// text.
		if(observaciones!=null)
			toString += (toString.equals("")?"":", ") + "observaciones=" + observaciones.toString();
			
		return formatearValorParaAuditar(toString);
	}
	
}
