/*
 * Full pack description in an input message: the shared Pack attributes plus id, scan code,
 * stock-in date, dimensions, shape, state and a Handling child.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PackMessage extends Pack {
	
	/**
	 * Primitive long, so Id is written on every marshal, and an absent Id reads as 0.
	 */
	@XmlAttribute(name = "Id")
	public long id;
	
	@XmlAttribute(name = "ScanCode")
	public String scanCode;
	
	@XmlAttribute(name = "StockInDate")
	public String stockInDate;
	
	/**
	 * Depth, width and height are Integer wrappers, so each is optional and is left out when null.
	 */
	@XmlAttribute(name = "Depth")
	public Integer depth;
	
	@XmlAttribute(name = "Width")
	public Integer width;
	
	@XmlAttribute(name = "Height")
	public Integer height;
	
	@XmlAttribute(name = "Shape")
	public String shape;
	
	@XmlAttribute(name = "State")
	public String state;
	
	@XmlElement(name = "Handling")
	public Handling handling;
	
	/**
	 * Prints each attribute, followed by the Handling element, or by the text null when there is
	 * none.
	 */
	@Override
	public String toString() {
		return "Pack [" +
				"Index="+index+", " +
				"Id="+id+", " +
				"DeliveryNumber="+deliveryNumber+", " + 
				"BatchNumber="+batchNumber+", " +
				"ExternalId="+externalId+", " +
				"ExpiryDate="+expiryDate+", " + 
				"StockInDate="+stockInDate+", " + 
				"ScanCode="+scanCode+", " + 
				"SubItemQuantity="+subItemQuantity+", " + 
				"Depth="+depth+", " +
				"Width="+width+", " +
				"Height="+height+", " +
				"Shape="+shape+", " +
				"State="+state+", " +
				"StockLocationId="+stockLocationId+", " + 
				"MachineLocation="+machineLocation+", " + 
				handling + 
				"]";
	}
}
