/*
 * Maps a Box element that carries a single Number attribute, kept as a string.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Box {
	
	@XmlAttribute(name = "Number")
	public String number;

	@Override
	public String toString() {
		return "Box [" + 
				"Number=" + number + 
				"]";
	}
}
