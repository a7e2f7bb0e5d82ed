/*
 * Pack in an input response: the shared Pack attributes plus a Handling child holding the input
 * result and its text.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlElement;

public class PackResponse extends Pack {
	
	/**
	 * Stays null when the element is absent; toString then prints null in its place.
	 */
	@XmlElement(name = "Handling")
	public Handling handling;
	
	@Override
	public String toString() {
		return "Pack [" +
				"Index="+index+", " +
				"DeliveryNumber="+deliveryNumber+", " + 
				"BatchNumber="+batchNumber+", " +
				"ExternalId="+externalId+", " +
				"ExpiryDate="+expiryDate+", " + 
				"SubItemQuantity="+subItemQuantity+", " + 
				"StockLocationId="+stockLocationId+", " + 
				"MachineLocation="+machineLocation+", " + 
				handling + 
				"]";
	}
}
