/*
 * Pack in an output message. It stands alone rather than extending Pack, so it has no Index and
 * declares the shared attributes again itself.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class PackOutputMessage {
	
	@XmlAttribute(name = "Id")
	public long id;
	
	@XmlAttribute(name = "DeliveryNumber")
	public String deliveryNumber;
	
	@XmlAttribute(name = "BatchNumber")
	public String batchNumber;
	
	@XmlAttribute(name = "ExternalId")
	public String externalId;
	
	@XmlAttribute(name = "ExpiryDate")
	public String expiryDate;
	
	@XmlAttribute(name = "StockInDate")
	public String stockInDate;
	
	@XmlAttribute(name = "ScanCode")
	public String scanCode;
	
	@XmlAttribute(name = "SubItemQuantity")
	public Integer subItemQuantity;
	
	@XmlAttribute(name = "Depth")
	public Integer depth;
	
	@XmlAttribute(name = "Width")
	public Integer width;
	
	@XmlAttribute(name = "Height")
	public Integer height;
	
	@XmlAttribute(name = "Shape")
	public String shape;
	
	/**
	 * Boolean wrapper, so IsInFridge is left out when null rather than written as false.
	 */
	@XmlAttribute(name = "IsInFridge")
	public Boolean isInFridge;
	
	@XmlAttribute(name = "BoxNumber")
	public String boxNumber;
	
	/**
	 * Primitive int, so OutputDestination is written on every marshal and reads as 0 when absent.
	 * OutputPoint below is an optional Integer instead.
	 */
	@XmlAttribute(name = "OutputDestination")
	public int outputDestination;
	
	@XmlAttribute(name = "OutputPoint")
	public Integer outputPoint;
	
	@XmlAttribute(name = "LabelStatus")
	public String labelStatus;
	
	@XmlAttribute(name = "StockLocationId")
	public String stockLocationId;
	
	@XmlAttribute(name = "MachineLocation")
	public String machineLocation;
}
