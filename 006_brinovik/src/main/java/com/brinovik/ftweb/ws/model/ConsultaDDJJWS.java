/*
 * Query model for a DDJJ form that adds a form number and a taxpayer CUIT to the file fields.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ConsultaDDJJWS extends DDJJFileWS {
	Integer numeroFormulario;
	String contribuyenteCuit;

	@XmlElement
	public Integer getNumeroFormulario() {
		return numeroFormulario;
	}

	@XmlElement
	public String getContribuyenteCuit() {
		return contribuyenteCuit;
	}
}
