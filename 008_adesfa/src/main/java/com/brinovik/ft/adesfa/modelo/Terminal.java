/*
 * Mutable bean for a terminal's type and number; JAXB binds both getters to elements of the same
 * name in the validartarjetans namespace, and neither value is validated.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class Terminal {

	private String Tipo;
	private String Numero;

	@XmlElement(name = "Tipo", namespace = "validartarjetans")
	public String getTipo() {
		return this.Tipo;
	}

	public void setTipo(String tipo) {
		this.Tipo = tipo;
	}

	@XmlElement(name = "Numero", namespace = "validartarjetans")
	public String getNumero() {
		return this.Numero;
	}

	public void setNumero(String numero) {
		this.Numero = numero;
	}

}
