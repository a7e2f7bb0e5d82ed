/*
 * Pack as listed in an input request: the shared Pack attributes plus a ScanCode.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class PackRequest extends Pack {

	@XmlAttribute(name = "ScanCode")
	public String scanCode;
	
	/**
	 * Prints the inherited attributes with ScanCode right after Index; an unset field shows as the
	 * text null.
	 */
	@Override
	public String toString() {
		return "Pack [" +
				"Index="+index+", " +
				"ScanCode="+scanCode+", " +
				"DeliveryNumber="+deliveryNumber+", " + 
				"BatchNumber="+batchNumber+", " +
				"ExternalId="+externalId+", " +
				"ExpiryDate="+expiryDate+", " + 
				"SubItemQuantity="+subItemQuantity+", " + 
				"StockLocationId="+stockLocationId+", " + 
				"MachineLocation="+machineLocation+
				"]";
	}
}
