/*
 * Base for input dialogues: adds an IsNewDelivery flag to the source and destination attributes.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
* <xs:complexType name="Dialogue.Source.Destination">
*/
public abstract class Input extends AbstractWWKSDialogue {

	public static final String RETURN_DELIVERY_NUMBER = "Ruecklaeufer"; 

	/**
	 * Primitive boolean, so an absent attribute reads as false.
	 */
	@XmlAttribute(name = "IsNewDelivery")
	public boolean isNewDelivery;
}
