package com.brinovik.tcode.webservices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTransaccionesNoConfirmadasResponse", propOrder = { "_return" })
public class GetTransaccionesNoConfirmadasResponse {

	// The field is named _return because return is a Java keyword. @XmlElement maps it to the
	// element "return", and propOrder lists the field name.
	@XmlElement(name = "return")
	protected WebServiceResultOperacionesNoConfirmadas _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link WebServiceResultOperacionesNoConfirmadas }
	 * 
	 */
	public WebServiceResultOperacionesNoConfirmadas getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link WebServiceResultOperacionesNoConfirmadas }
	 * 
	 */
	public void setReturn(WebServiceResultOperacionesNoConfirmadas value) {
		this._return = value;
	}

}
