/*
 * WWKS status request whose includeDetails maps to the IncludeDetails attribute; being a primitive
 * it is always written, false unless set, and toString prints it after Id, Source and Destination.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class StatusRequest extends AbstractWWKSDialogue {

	@XmlAttribute(name = "IncludeDetails")
	public boolean includeDetails;

	@Override
	public String toString() {
		return "StatusRequest [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"IncludeDetails="+includeDetails+
				"]";
	}
}
