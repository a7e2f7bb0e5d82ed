/*
 * Builds and parses a 44-character product information query: a type letter, a three-digit
 * location number and two 20-character barcode fields.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class ProductInformationRequest extends AbstractDialogue {
	public static final String RECORD_TYPE = "p";
	
	private final int requestLocationNumber;
	private final String barcode1;
	private final String barcode2;
	
	public ProductInformationRequest(int requestLocationNumber, String barcode1, String barcode2) {
		super(RECORD_TYPE);
		this.requestLocationNumber = requestLocationNumber;
		// the first barcode is kept as given
		this.barcode1 = barcode1;
		this.barcode2 = barcode2;
	}
	
	/**
	 * Reads the location from indices 1 to 3 and the barcodes from 4 to 23 and 24 to 43, trimming
	 * each. The spaces added by serialize are dropped, and a blank field comes back as an empty
	 * string rather than null.
	 */
	public ProductInformationRequest(String message) {
		super(RECORD_TYPE);
		
		int pos = 1;
		int locationStart = pos;
		int locationEnd = pos + 3;
		requestLocationNumber = Integer.parseInt(message.substring(locationStart, locationEnd));
		
		pos = locationEnd;
		int barcode1Start = pos;
		int barcode1End = pos + 20;
		barcode1 = message.substring(barcode1Start, barcode1End).trim();
		
		pos = barcode1End;
		int barcode2Start = pos;
		int barcode2End = pos + 20;
		barcode2 = message.substring(barcode2Start, barcode2End).trim();
	}
	
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}
	
	public String getBarcode1() {
		return barcode1;
	}
	
	public String getBarcode2() {
		return barcode2;
	}
	
	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			// %20s pads on the left to a minimum of 20 characters, so the fixed offsets the parser
			// uses hold only for barcodes of at most 20 characters; a null barcode is written as
			// 20 spaces.
			out.format("%1$1s%2$03d%3$20s%4$20s",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(barcode1, ""),
					StringUtils.defaultString(barcode2, ""));
			return sb.toString();
		} finally {
			out.close();
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			out.format("ProductInformationRequest[recordType=%1$1s, requestLocationNumber=%2$d, barcode1=%3$s, barcode2=%4$s]",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(barcode1, ""),
					StringUtils.defaultString(barcode2, ""));
			return sb.toString();
		} finally {
			out.close();
		}
	}

}
