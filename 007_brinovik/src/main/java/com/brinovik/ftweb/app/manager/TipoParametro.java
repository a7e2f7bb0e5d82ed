/*
 * Holds a parameter type definition: a key, a byte kind taken from the TIPO_ constants, a list
 * flag with its separator, and a string of allowed values.
 */
package com.brinovik.ftweb.app.manager;

public class TipoParametro extends TipoBasic {

	private static final long serialVersionUID = 5772793320054273829L;
	
	private String clave;
	/**
	 * Meant to hold one of TIPO_MAS_CERCANO, TIPO_ACUMULADO or TIPO_GLOBAL; the setter does not
	 * check this.
	 */
	private Byte tipo; 
	/**
	 * A Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean esLista;
	private String separador;
	private String valoresPosibles;
	
	public final static byte TIPO_MAS_CERCANO = 1;
	public final static byte TIPO_ACUMULADO = 2;
	public final static byte TIPO_GLOBAL = 3;

	public String getClave() {
		return clave;
	}
	public void setClave(String clave) {
		this.clave = clave;
	}
	public Boolean isEsLista() {
		return esLista;
	}
	public void setEsLista(Boolean esLista) {
		this.esLista = esLista;
	}
	public String getSeparador() {
		return separador;
	}
	public void setSeparador(String separador) {
		this.separador = separador;
	}
	public Byte getTipo() {
		return tipo;
	}
	public void setTipo(Byte tipo) {
		this.tipo = tipo;
	}
	public String getValoresPosibles() {
		return valoresPosibles;
	}
	public void setValoresPosibles(String valoresPosibles) {
		this.valoresPosibles = valoresPosibles;
	}
}
