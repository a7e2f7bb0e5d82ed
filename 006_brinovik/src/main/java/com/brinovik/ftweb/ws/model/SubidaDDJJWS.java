/*
 * JAXB root element that adds a byte array to the fields inherited from DDJJFileWS.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class SubidaDDJJWS extends DDJJFileWS {

	/**
	 * The only member bound here, since access type NONE ignores the unannotated accessors; JAXB
	 * writes a byte[] as base64 text.
	 */
	@XmlElements({@XmlElement})
	private byte[] fileBytes;
	
	/**
	 * Keeps the caller's array itself, so later changes to that array show up in this object.
	 */
	public void setByteArray(byte[] filesBytes) {
		this.fileBytes = filesBytes;
	}
	
	public byte[] getByteArray() {
		return this.fileBytes;
	}

}
