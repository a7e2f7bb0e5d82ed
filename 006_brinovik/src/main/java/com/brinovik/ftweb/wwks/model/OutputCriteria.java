/*
 * Selection criteria for an output: the base Criteria attributes plus quantity, sub-item quantity,
 * minimum expiry date, single-batch flag, pack id and Label children.
 */
package com.brinovik.ftweb.wwks.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class OutputCriteria extends Criteria {

	/**
	 * Primitive int, so Quantity is written on every marshal and an absent attribute reads as 0.
	 * The wrapper fields below are left out when null.
	 */
	@XmlAttribute(name = "Quantity")
	public int quantity;
	
	@XmlAttribute(name = "SubItemQuantity")
	public Integer subItemQuantity;
	
	/**
	 * Kept as a plain string; no date parsing or format check happens here.
	 */
	@XmlAttribute(name = "MinimumExpiryDate")
	public String minimumExpiryDate;
	
	@XmlAttribute(name = "SingleBatchNumber")
	public Boolean singleBatchNumber;
	
	@XmlAttribute(name = "PackId")
	public Integer packId;
	
	@XmlElement(name = "Label")
	public List<Label> labels;

	@Override
	public String toString() {
		return "Criteria [" +
				"ArticleId="+articleId+", " +
				"Quantity="+quantity+", " +
				"SubItemQuantity="+subItemQuantity+", " + 
				"MinimumExpiryDate="+minimumExpiryDate+", "+
				"BatchNumber="+batchNumber+", " + 
				"SingleBatchNumber="+singleBatchNumber+", " + 
				"ExternalId="+externalId+", " +
				"PackId="+packId+", " +
				"StockLocationId="+stockLocationId+", " +
				"MachineLocation="+machineLocation+", " +
			    labels + 
				"]";
	}
}
