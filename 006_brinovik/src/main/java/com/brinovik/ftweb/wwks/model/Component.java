/*
 * Maps a Component element: four string attributes for type, description, state and state text,
 * with toString listing them for logs.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Component {
	
	@XmlAttribute(name = "Type")
	public String type;
	
	@XmlAttribute(name = "Description")
	public String description;
	
	@XmlAttribute(name = "State")
	public String state;
	
	@XmlAttribute(name = "StateText")
	public String stateText;

	@Override
	public String toString() {
		return "Component [" +
				"Type="+type+", " +
				"Description="+description+", "+
				"State="+state+", "+
				"StateText="+stateText+""+
				"]";
	}
}
