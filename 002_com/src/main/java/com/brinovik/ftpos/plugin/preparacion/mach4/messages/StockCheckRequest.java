package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * Solicitud de stock para un producto.
 *
 */
public class StockCheckRequest
		extends AbstractDialogue {
	/**
	 * Uppercase marks the request. StockCheckResponse answers with lowercase "k" and the same
	 * 26-character header.
	 */
	public static final String RECORD_TYPE = "K";

	private final int requestLocationNumber;
	private final String productCode;
	private final int lineNumber;
	
	/**
	 * Constructor
	 *
	 * @param requestLocationNumber
	 * @param productCode
	 * @param lineNumber
	 */
	public StockCheckRequest(int requestLocationNumber, String productCode, int lineNumber) {
		super(RECORD_TYPE);
		this.requestLocationNumber = requestLocationNumber;
		this.productCode = productCode;
		this.lineNumber = lineNumber;
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public StockCheckRequest(String message) {
		super(RECORD_TYPE);
		int pos = 1; // saltear el primer caracter, que es el tipo de registro
		int start = pos;
		// Layout is 26 characters: type 1, location 3, product code 20, line number 2.
		this.requestLocationNumber = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		this.productCode = message.substring(start, pos += 20).trim();
		start = pos;
		this.lineNumber = Integer.parseInt(message.substring(start, pos += 2));
	}

	/**
	 * @return the requestLocationNumber
	 */
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}

	/**
	 * @return the productCode
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * @return the lineNumber
	 */
	public int getLineNumber() {
		return lineNumber;
	}
	
	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			// lineNumber must be 0..99 and productCode at most 20 characters, or the string no
			// longer matches the layout the String constructor reads.
			fmt.format("%1$1s%2$03d%3$-20s%4$02d",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					lineNumber
			);
			return sb.toString();
		} finally {
			fmt.close();
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			fmt.format("StockCheckRequest[recordType=%1$1s, requestLocationNumber=%2$d, productCode=%3$s, lineNumber=%4$d]",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					lineNumber
			);
			return sb.toString();
		} finally {
			fmt.close();
		}
	}
}
