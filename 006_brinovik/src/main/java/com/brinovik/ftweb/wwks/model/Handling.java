/*
 * Maps a Handling element: an Input attribute whose expected values are the constants below, plus
 * an optional Text attribute.
 */
package com.brinovik.ftweb.wwks.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Handling {
	
	/**
	 * A plain string, not an enum, so values other than the constants below still unmarshal, and
	 * nothing here checks them.
	 */
	@XmlAttribute(name = "Input")
	public String input;
	
	public static final String INPUT_ALLOWED = "Allowed";
	public static final String INPUT_ALLOWED_FOR_FRIDGE = "AllowedForFridge";
	
	public static final String INPUT_REJECTED = "Rejected";
	public static final String INPUT_REJECTED_NO_EXPIRY_DATE = "RejectedNoExpiryDate";
	public static final String INPUT_REJECTED_NO_BATCH_NUMBER = "RejectedNoBatchNumber";
	public static final String INPUT_REJECTED_NO_STOCK_LOCATION = "RejectedNoStockLocation";
	public static final String INPUT_REJECTED_INVALID_STOCK_LOCATION = "RejectedInvalidStockLocation";

	public static final String INPUT_COMPLETED = "Completed";
	public static final String INPUT_ABORTED = "Aborted";

	/**
	 * Optional Text attribute; when it is null, JAXB does not write it.
	 */
	@XmlAttribute(name = "Text")
	public String text;

	@Override
	public String toString() {
		return "Handling [" +
				"Input=" + input+", "+
				"Text=" + text+
				"]";
	}
}
