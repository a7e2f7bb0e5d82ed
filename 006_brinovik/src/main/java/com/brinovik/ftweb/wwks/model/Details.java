package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * <xs:complexType name="Output.Details">: the attributes request, response and message share.
 */
public abstract class Details {

	@XmlAttribute(name = "Priority")
	public String priority;

	@XmlAttribute(name = "OutputDestination")
	public int outputDestination;

	@XmlAttribute(name = "OutputPoint")
	public Integer outputPoint;
}
