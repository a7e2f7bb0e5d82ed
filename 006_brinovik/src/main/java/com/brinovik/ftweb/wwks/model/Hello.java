/*
 * Shared base of the hello request and response: the dialogue id plus one Subscriber element.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlElement;

public abstract class Hello extends AbstractWWKSDialogueId {

	@XmlElement(name = "Subscriber")
	public Subscriber subscriber;
}
