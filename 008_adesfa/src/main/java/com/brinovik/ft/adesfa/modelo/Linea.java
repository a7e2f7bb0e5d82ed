/*
 * Carries a code and message pair bound as Codigo and Mensaje elements in the validartarjetans
 * namespace; ERROR_NUMERO_BONO_INVALIDO is the one code defined here.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Linea {

	/**
	 * Significa que el numero de bono no es valido
	 */
	public static final String ERROR_NUMERO_BONO_INVALIDO="2";

	private String Codigo;
	private String Mensaje;

	/**
	 * The empty constructor lets JAXB create instances when unmarshalling.
	 */
	public Linea(){
	}

	public Linea(String codigo,String mensaje){
		this.Codigo=codigo;
		this.Mensaje=mensaje;
	}

	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}

	/**
	 *
	 * @param codigo
	 * @see #ERROR_NUMERO_BONO_INVALIDO
	 */
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}

	@XmlElement(name="Mensaje",namespace="validartarjetans")
	public String getMensaje() {
		return Mensaje;
	}

	public void setMensaje(String mensaje) {
		Mensaje = mensaje;

	}

}
