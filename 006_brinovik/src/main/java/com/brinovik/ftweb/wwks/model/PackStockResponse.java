package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A pack in stock, as listed by StockInfoResponse when packs are included.
 */
public class PackStockResponse extends Pack {

	@XmlAttribute(name = "Id")
	public long id;

	@XmlAttribute(name = "ScanCode")
	public String scanCode;

	@Override
	public String toString() {
		return "Pack [" +
				"Id="+id+", " +
				"ScanCode="+scanCode+", " +
				"BatchNumber="+batchNumber+", " +
				"ExpiryDate="+expiryDate+", " +
				"SubItemQuantity="+subItemQuantity+
				"]";
	}
}
