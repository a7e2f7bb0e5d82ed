/*
 * Base selection attributes for a stock query: article, batch, external id, stock location and
 * machine location. OutputCriteria extends it with quantities and labels.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Criteria {
	
	@XmlAttribute(name = "ArticleId")
	public String articleId;
	
	@XmlAttribute(name = "BatchNumber")
	public String batchNumber;
	
	@XmlAttribute(name = "ExternalId")
	public String externalId;
	
	@XmlAttribute(name = "StockLocationId")
	public String stockLocationId;
	
	@XmlAttribute(name = "MachineLocation")
	public String machineLocation;

	/**
	 * Lists every field in turn; string concatenation prints an unset field as null.
	 */
	@Override
	public String toString() {
		return "Criteria [" +
				"ArticleId="+articleId+", " +
				"BatchNumber="+batchNumber+", " +
				"ExternalId="+externalId+", " +
				"StockLocationId="+stockLocationId+", " +
				"MachineLocation="+machineLocation +
				"]";
	}
}
