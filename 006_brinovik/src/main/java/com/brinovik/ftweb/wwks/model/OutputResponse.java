/*
 * Output response with the same box number and criteria fields as the request, plus a
 * DetailsResponse whose Status is read through isStatusQueued and isStatusRejected.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlElement;

public class OutputResponse extends Output {

	@XmlElement(name = "Details")
	public DetailsResponse details;
	
	@Override
	public String toString() {
		return "OutputResponse [Id = " +
				id+
				", Source="+source+
				", Destination="+destination+
				", BoxNumber="+boxNumber+
				", " + details +
				", " + criteria +
				"]";
	}
}
