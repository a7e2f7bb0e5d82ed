/*
 * Maps a Capability element with one Name attribute.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Capability {
	
	@XmlAttribute(name = "Name")
	public String name;
	
	/**
	 * No-argument constructor that JAXB needs to create instances when unmarshalling.
	 */
	public Capability(){}

	public Capability(String name){
		this.name = name;
	}

	@Override
	public String toString() {
		return "Capability [" +
				"Name="+name+"]";
	}
}
