/*
 * Details of an output request; it adds no fields to Details and only overrides toString to print
 * priority and output fields.
 */
package com.brinovik.ftweb.wwks.model;

/**
 * <xs:complexType name="Output.Details">
 */
public class DetailsRequest extends Details {
		
	@Override
	public String toString() {
		return "Details [" +
				"Priority="+priority+", " + 
				"OutputDestination="+outputDestination+", " + 
				"OutputPoint="+outputPoint+""+
				"]";
	}
}
