/*
 * WWKS subscriber description with five attributes and a repeated Capability element.
 * setCapabilities builds the list from plain names and getCapabilityNames reads it back as names,
 * so callers can work with strings instead of Capability objects.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The party that opens a session with Hello, and the capabilities (dialogues) it supports.
 */
public class Subscriber {

	/**
	 * An int, so the Id attribute is always written, 0 when unset.
	 */
	@XmlAttribute(name = "Id")
	public int id;

	@XmlAttribute(name = "Type")
	public String type;

	@XmlAttribute(name = "Manufacturer")
	public String manufacturer;

	@XmlAttribute(name = "ProductInfo")
	public String productInfo;

	@XmlAttribute(name = "VersionInfo")
	public String versionInfo;

	@XmlElement(name = "Capability")
	public List<Capability> capabilities;

	/**
	 * Replaces any previous list instead of adding to it; duplicate names are kept, and a null
	 * array throws NullPointerException in the loop.
	 */
	public void setCapabilities(String[] names) {
		capabilities = new ArrayList<Capability>();
		for (String name : names) {
			capabilities.add(new Capability(name));
		}
	}

	/** The capability names, e.g. [KeepAlive, Status]; empty when none were sent. */
	public List<String> getCapabilityNames() {
		List<String> names = new ArrayList<String>();
		if (capabilities != null) {
			// Names are collected in list order, a null name included as null.
			for (Capability capability : capabilities) {
				names.add(capability.name);
			}
		}
		return names;
	}

	@Override
	public String toString() {
		return "Subscriber [" +
				"Id="+id+", " +
				"Type="+type+", " +
				"Manufacturer="+manufacturer+", " +
				"ProductInfo="+productInfo+", " +
				"VersionInfo="+versionInfo+", " +
				capabilities +
				"]";
	}
}
