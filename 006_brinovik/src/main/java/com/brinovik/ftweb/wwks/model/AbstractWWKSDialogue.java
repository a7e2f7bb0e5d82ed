package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * WWKS Message for Request / Response<br>
 * <br>
 * Note:<br>
 * Even if abstract, this class is necessary to add XmlAttributes "source" and "destination"<br>
 * at the places required with each Message which is subclass of this class<br>
 * <br>
 * @extends AbstractWWKSDialogueId
 */
@XmlTransient
public abstract class AbstractWWKSDialogue extends AbstractWWKSDialogueId {

	/**
	 * Fields stay unannotated; JAXB binds Source and Destination through the public getters below,
	 * so annotating both would bind them twice.
	 */
	protected int source;
	protected int destination;
	
	/**
	 * Primitive int, so the attribute is always written, as 0 when never set.
	 */
	@XmlAttribute(name="Source")
	public int getSource() {
		return source;
	}
	
	public void setSource(int source) { 
		this.source = source; 
	}
	
	@XmlAttribute(name="Destination")
	public int getDestination() {
		return destination; 
	}
	
	public void setDestination(int destination) {
		this.destination = destination; 
	}
}
