/*
 * Attributes common to the request, response and message packs. PackOutputMessage declares its own
 * copies because it does not extend this class.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class Pack {

	/**
	 * Primitive int, so Index is written on every marshal and reads as 0 when absent.
	 */
	@XmlAttribute(name = "Index")
	public int index;

	@XmlAttribute(name = "DeliveryNumber")
	public String deliveryNumber;
	
	@XmlAttribute(name = "BatchNumber")
	public String batchNumber;
	
	@XmlAttribute(name = "ExternalId")
	public String externalId;
	
	@XmlAttribute(name = "ExpiryDate")
	public String expiryDate;
	
	@XmlAttribute(name = "SubItemQuantity")
	public Integer subItemQuantity;
	
	@XmlAttribute(name="StockLocationId")
	public String stockLocationId;
	
	@XmlAttribute(name="MachineLocation")
	public String machineLocation;
}
