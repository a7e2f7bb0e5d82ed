package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * El WM responde con su información del producto
 *
 */
public class ProductInformationResponse
		extends AbstractDialogue {
	/**
	 * First character of the serialized record. The String constructor skips it without checking
	 * it.
	 */
	public static final String RECORD_TYPE = "P";

	private final int requestLocationNumber;
	private final String productCode;
	private final String productName;
	private final String shortDosageForm;
	private final String packageUnit;
	private final String barcode;
	private final int minStorageTemp;
	private final int maxStorageTemp;
	private final int minQuantity;
	private final int maxQuantity;

	/**
	 * Constructor
	 *
	 * @param requestLocationNumber numero de locacion
	 * @param productCode
	 * @param productName
	 * @param shortDosageForm
	 * @param packageUnit
	 * @param barcode
	 * @param minStorageTemp
	 * @param maxStorageTemp
	 * @param minQuantity
	 * @param maxQuantity
	 */
	public ProductInformationResponse(int requestLocationNumber, String productCode, String productName,
                                      String shortDosageForm, String packageUnit, String barcode, int minStorageTemp,
                                      int maxStorageTemp, int minQuantity, int maxQuantity) {
		super(RECORD_TYPE);
		this.requestLocationNumber = requestLocationNumber;
		this.productCode = productCode;
		this.productName = productName;
		this.shortDosageForm = shortDosageForm;
		this.packageUnit = packageUnit;
		this.barcode = barcode;
		this.minStorageTemp = minStorageTemp;
		this.maxStorageTemp = maxStorageTemp;
		this.minQuantity = minQuantity;
		this.maxQuantity = maxQuantity;
	}

	/**
	 * Constructor a partir del string del mensaje. <b>Observe que se asume que
	 * el primer caracter es el tipo de registro</b>
	 *
	 * @param message
	 */
	public ProductInformationResponse(String message) {
		super(RECORD_TYPE);
		int pos = 1; // saltear el primer caracter, que es el tipo de registro
		// Fixed layout, 123 characters: type 1, location 3, code 20, name 50, dosage 3, unit 10,
		// barcode 20, two temperatures of 3 each, two quantities of 5 each. A shorter message
		// throws StringIndexOutOfBoundsException, and a non-numeric number field throws
		// NumberFormatException. Characters past 123 are ignored.
		int start = pos;
		this.requestLocationNumber = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		// Text fields are trimmed, so padding spaces and any leading or trailing spaces in the
		// value are lost.
		this.productCode = message.substring(start, pos += 20).trim();
		start = pos;
		this.productName = message.substring(start, pos += 50).trim();
		start = pos;
		this.shortDosageForm = message.substring(start, pos += 3).trim();
		start = pos;
		this.packageUnit = message.substring(start, pos += 10).trim();
		start = pos;
		this.barcode = message.substring(start, pos += 20).trim();
		start = pos;
		// A negative temperature fits only as a sign plus two digits: -5 travels as "-05", and
		// parseInt reads that back as -5.
		this.minStorageTemp = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		this.maxStorageTemp = Integer.parseInt(message.substring(start, pos += 3));
		start = pos;
		this.minQuantity = Integer.parseInt(message.substring(start, pos += 5));
		start = pos;
		this.maxQuantity = Integer.parseInt(message.substring(start, pos += 5));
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
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @return the shortDosageForm
	 */
	public String getShortDosageForm() {
		return shortDosageForm;
	}

	/**
	 * @return the packageUnit
	 */
	public String getPackageUnit() {
		return packageUnit;
	}

	/**
	 * Devuelve el código de barras.
	 *
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @return the minStorageTemp
	 */
	public int getMinStorageTemp() {
		return minStorageTemp;
	}

	/**
	 * @return the maxStorageTemp
	 */
	public int getMaxStorageTemp() {
		return maxStorageTemp;
	}

	/**
	 * @return the minQuantity
	 */
	public int getMinQuantity() {
		return minQuantity;
	}

	/**
	 * @return the maxQuantity
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter fmt = new Formatter(sb);
		try {
			// Each value must fit its width for the String constructor to read it back, e.g.
			// productName at most 50 characters and quantities at most 99999. Formatter pads short
			// values but never cuts long ones. Null text is written as spaces of the full width.
			fmt.format("%1$1s%2$03d%3$-20s%4$-50s%5$-3s%6$-10s%7$-20s%8$03d%9$03d%10$05d%11$05d",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					StringUtils.defaultString(productName, ""),
					StringUtils.defaultString(shortDosageForm, ""),
					StringUtils.defaultString(packageUnit, ""),
					StringUtils.defaultString(barcode, ""),
					minStorageTemp,
					maxStorageTemp,
					minQuantity,
					maxQuantity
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
			// This form is for logs only. Values are unpadded and cannot be parsed back.
			fmt.format("ProductInformationResponse[recordType=%1$1s, requestLocationNumber=%2$d, productCode=%3$s, productName=%4$s, shortDosageForm=%5$s, packageUnit=%6$s, barcode=%7$s, minStorageTemp=%8$s, maxStorageTemp=%9$s, minQuantity=%10$s, maxQuantity=%11$s]",
					RECORD_TYPE,
					requestLocationNumber,
					StringUtils.defaultString(productCode, ""),
					StringUtils.defaultString(productName, ""),
					StringUtils.defaultString(shortDosageForm, ""),
					StringUtils.defaultString(packageUnit, ""),
					StringUtils.defaultString(barcode, ""),
					minStorageTemp,
					maxStorageTemp,
					minQuantity,
					maxQuantity
			);
			return sb.toString();
		} finally {
			fmt.close();
		}
	}

}
