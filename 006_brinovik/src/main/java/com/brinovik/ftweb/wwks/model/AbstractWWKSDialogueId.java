package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Root of every WWKS dialogue: the message Id that pairs a request with its response.
 */
@XmlTransient
public abstract class AbstractWWKSDialogueId {

	protected String id;

	@XmlAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
