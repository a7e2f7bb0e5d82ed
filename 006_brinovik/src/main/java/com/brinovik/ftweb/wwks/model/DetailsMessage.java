/*
 * Details of an output message: the inherited priority and output fields plus a Status attribute,
 * which is tested through three predicates.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * <xs:complexType name="Output.Details">
 */
public class DetailsMessage extends Details {

	@XmlAttribute(name = "Status")
	public String status;
	
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_INCOMPLETE = "Incomplete";
	public static final String STATUS_ABORTED = "Aborted";
	
	/**
	 * Each comparison starts from the constant, so a missing Status gives false instead of
	 * throwing. Any value other than the three constants makes all three predicates false.
	 */
	public boolean isStatusCompleted() {
		return STATUS_COMPLETED.equals(status);
	}
	
	public boolean isStatusIncomplete() {
		return STATUS_INCOMPLETE.equals(status);
	}
	
	public boolean isStatusAborted() {
		return STATUS_ABORTED.equals(status);
	}

	@Override
	public String toString() {
		return "Details [" +
				"Priority="+priority+", " + 
				"OutputDestination="+outputDestination+", " + 
				"OutputPoint="+outputPoint+", " +
				"Status="+status+""+
				"]";
	}
}
