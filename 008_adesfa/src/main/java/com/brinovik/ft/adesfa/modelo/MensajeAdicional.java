/*
 * Holds one extra message as a code, description and value, each exposed through a getter
 * annotated as a same-named element in the validartarjetans namespace; all three are free text and
 * may stay null.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class MensajeAdicional {
	
	private String Codigo;
	private String Descripcion;
	private String Valor;

	@XmlElement(name="Codigo",namespace="validartarjetans")
	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String codigo) {
		Codigo = codigo;
	}

	@XmlElement(name="Descripcion",namespace="validartarjetans")
	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String descripcion) {
		Descripcion = descripcion;
	}

	@XmlElement(name="Valor",namespace="validartarjetans")
	public String getValor() {
		return Valor;
	}

	public void setValor(String valor) {
		Valor = valor;
	}
	
	
}
