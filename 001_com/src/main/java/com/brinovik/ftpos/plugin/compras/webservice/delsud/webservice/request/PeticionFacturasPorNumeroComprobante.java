/*
 * Holds the three text values of a request for invoices by voucher number, which JAXB marshals
 * into a root element in the API namespace. Only the annotated fields are written, each as a child
 * element named exactly like the field. Callers fill them through the setters before marshalling.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="PeticionFacturasPorNumeroComprobante", namespace="http://www.delsud.com.ar/api")
@XmlAccessorType(XmlAccessType.NONE)
public class PeticionFacturasPorNumeroComprobante {
	
	/**
	 * Any of these fields may stay null, and JAXB then leaves its element out of the marshalled
	 * XML.
	 */
	@XmlElement
    protected String CodigoCliente;
	@XmlElement
	protected String NumeroInternoComprobante;
	@XmlElement
	protected String NumeroLegalComprobante;

	public PeticionFacturasPorNumeroComprobante() {
		super();
	}

	public String getCodigoCliente() {
		return CodigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		CodigoCliente = codigoCliente;
	}

	public String getNumeroInternoComprobante() {
		return NumeroInternoComprobante;
	}

	public void setNumeroInternoComprobante(String numeroInternoComprobante) {
		NumeroInternoComprobante = numeroInternoComprobante;
	}

	public String getNumeroLegalComprobante() {
		return NumeroLegalComprobante;
	}

	/**
	 * Writes the field bound to the NumeroLegalComprobante element. With NONE access, the method
	 * name plays no part in the XML.
	 */
	public void setNumeroLegalComproante(String numeroLegalComprobante) {
		NumeroLegalComprobante = numeroLegalComprobante;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PeticionFacturasPorNumeroComprobante [CodigoCliente=");
		builder.append(CodigoCliente);
		builder.append(", NumeroInternoComprobante=");
		builder.append(NumeroInternoComprobante);
		builder.append(", NumeroLegalComprobante=");
		builder.append(NumeroLegalComprobante);
		builder.append("]");
		return builder.toString();
	}
}
