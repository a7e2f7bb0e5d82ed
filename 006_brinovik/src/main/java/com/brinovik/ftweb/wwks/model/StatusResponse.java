/*
 * WWKS status answer made of the State and StateText attributes plus one Component element per
 * entry of components; isStateReady compares the state with the Ready constant.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class StatusResponse extends AbstractWWKSDialogue {

	/**
	 * Exact, case-sensitive values of State; any other value, NotReady included, makes
	 * isStateReady false.
	 */
	public static final String STATE_READY = "Ready";
	public static final String STATE_NOT_READY = "NotReady";

	@XmlAttribute(name = "State")
	public String state;

	@XmlAttribute(name = "StateText")
	public String stateText;

	@XmlElement(name = "Component")
	public List<Component> components;

	/** Null-safe: a missing State is not ready. */
	public boolean isStateReady() {
		return STATE_READY.equals(state);
	}

	@Override
	public String toString() {
		return "StatusResponse [" +
				"Id="+id+", " +
				"Source="+source+", " +
				"Destination="+destination+", " +
				"State="+state+", " +
				"StateText="+stateText+", " +
				components +
				"]";
	}
}
