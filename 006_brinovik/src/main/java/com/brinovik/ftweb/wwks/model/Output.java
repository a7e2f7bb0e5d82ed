/*
 * Base for output dialogues: an optional BoxNumber attribute and a list of OutputCriteria, one per
 * Criteria element.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public abstract class Output extends AbstractWWKSDialogue {
	
	@XmlAttribute(name = "BoxNumber")
	public String boxNumber;

	@XmlElement(name = "Criteria")
	public List<OutputCriteria> criteria;
}
