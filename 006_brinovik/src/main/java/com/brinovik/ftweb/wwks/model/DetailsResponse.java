/*
 * Details of an output response, with a Status attribute that is checked against two constants.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * <xs:complexType name="Output.Details">
 */
public class DetailsResponse extends Details {

	@XmlAttribute(name = "Status")
	public String status;
	
	public static final String STATUS_QUEUED = "Queued";
	public static final String STATUS_REJECTED = "Rejected";
	
	/**
	 * Both predicates compare starting from the constant, so a null Status yields false. A Status
	 * that matches neither constant makes both predicates false.
	 */
	public boolean isStatusQueued() {
		return STATUS_QUEUED.equals(status);
	}
	
	public boolean isStatusRejected() {
		return STATUS_REJECTED.equals(status);
	}

	@Override
	public String toString() {
		return "Details [" +
				"Priority="+priority+", " + 
				"OutputDestination="+outputDestination+", " + 
				"OutputPoint="+outputPoint+", "+ 
				"Status="+status+""+
				"]";
	}
}
