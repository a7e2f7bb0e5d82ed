/*
 * Response object for JAXB and Jackson that carries either a text message or a transaction number.
 * It is built through the two crearRespuesta factories, and only the two annotated fields are
 * serialized.
 */
package com.brinovik.ftweb.ws.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ResultadoDDJJWS {
	
	@JsonProperty
	@XmlElement
	Long numeroDeTransaccion;
	
	@JsonProperty
	@XmlElement
	String mensaje;
	
	public static ResultadoDDJJWS crearRespuesta(String mensaje) {
		ResultadoDDJJWS rddjjws = new ResultadoDDJJWS();
		rddjjws.mensaje = mensaje;
		rddjjws.numeroDeTransaccion = null;
		return rddjjws;
	}
	
	/**
	 * Starts from the message factory, so mensaje is an empty string rather than null. For 42,
	 * toString gives "ResultadoDDJJWS:  nro de trx: 42", with two spaces.
	 */
	public static ResultadoDDJJWS crearRespuesta(Long nroTrx) {
		ResultadoDDJJWS rddjjws =  crearRespuesta("");
		rddjjws.numeroDeTransaccion = nroTrx;
		return rddjjws;
	}
	
	public boolean isUp() {
		return this.mensaje.equals("TODO: ver el mensaje");
		
	}
	
	@Override
	public String toString() {
		String tostr = new StringBuilder().append("ResultadoDDJJWS: ").append(this.mensaje).toString();
		// The transaction suffix is added only when a number is set, so message-only results print
		// just the message.
		if(this.numeroDeTransaccion != null) {
			tostr = new StringBuilder(tostr).append(" nro de trx: ").append(this.numeroDeTransaccion).toString();
		}
		return tostr;
	}
	
	
}
