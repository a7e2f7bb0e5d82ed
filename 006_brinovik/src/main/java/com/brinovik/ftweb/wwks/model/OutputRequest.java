/*
 * Output request: BoxNumber and criteria from Output plus a DetailsRequest; toString prints all of
 * them for logging.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlElement;

public class OutputRequest extends Output {

	@XmlElement(name = "Details")
	public DetailsRequest details;
	
	@Override
	public String toString() {
		return "OutputRequest [Id = " +
				id+
				", Source="+source+
				", Destination="+destination+
				", BoxNumber="+boxNumber+
				", " + details +
				", " + criteria +
				"]";
	}
}
