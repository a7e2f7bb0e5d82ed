/*
 * Holds one product information record of type "P" and converts it to and from a fixed-width text
 * line. One constructor builds a record from values and leaves pzn null. The other parses a
 * received line, moving a position cursor through fixed field widths after the one-character
 * record type. serialize writes the same widths back and turns null fields into spaces, so its
 * output can be read by the parsing constructor. All fields are final and are only read through
 * getters.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class ProductInformationResponse extends AbstractDialogue {

	/**
	 * Passed to the superclass and written as the first character of every serialized line.
	 */
	public static final String RECORD_TYPE = "P";
	private final int demandingCounterUnit;
	private final String pzn;
	private final String articleName;
	private final String abbreviatedDosageForm;
	private final String packageUnit;
	private final String ean;
	private final String expiryDate;
	private final String articleIdentificationNumber;

	public ProductInformationResponse(int demandingCounterUnit,
			String articleName, String abbreviatedDosageForm,
			String packageUnit, String ean, String expiryDate,
			String articleIdentificationNumber) {
		super(RECORD_TYPE);
		this.demandingCounterUnit = demandingCounterUnit;
		// Records built here carry no pzn, so serialize writes seven spaces in its place.
		pzn = null;
		this.articleName = articleName;
		this.abbreviatedDosageForm = abbreviatedDosageForm;
		this.packageUnit = packageUnit;
		this.ean = ean;
		this.expiryDate = expiryDate;
		this.articleIdentificationNumber = articleIdentificationNumber;
	}

	public ProductInformationResponse(String message) {
		super(RECORD_TYPE);
		// Index 0 holds the record type, so parsing starts at 1. The line needs at least 113
		// characters (1 + 3 + 7 + 40 + 3 + 10 + 13 + 6 + 30), or substring throws
		// StringIndexOutOfBoundsException; a counter that is not digits throws
		// NumberFormatException.
		int pos = 1;
		int demandingCounterUnitStart = pos;
		pos += 3;
		// Three digits, so "007" gives 7.
		demandingCounterUnit = Integer.parseInt(message.substring(
				demandingCounterUnitStart, pos));
		int pznStart = pos;
		pos += 7;
		// Text fields are trimmed, so padding is lost and an all-space field becomes an empty
		// string, not null.
		pzn = message.substring(pznStart, pos).trim();
		int articleNameStart = pos;
		pos += 40;
		articleName = message.substring(articleNameStart, pos).trim();
		int abbreviatedDosageFormStart = pos;
		pos += 3;
		abbreviatedDosageForm = message.substring(abbreviatedDosageFormStart,
				pos).trim();
		int packageUnitStart = pos;
		pos += 10;
		packageUnit = message.substring(packageUnitStart, pos).trim();
		int eanStart = pos;
		pos += 13;
		ean = message.substring(eanStart, pos).trim();
		int expiryDateStart = pos;
		pos += 6;
		expiryDate = message.substring(expiryDateStart, pos).trim();
		int articleIdentificationNumberStart = pos;
		pos += 30;
		articleIdentificationNumber = message.substring(
				articleIdentificationNumberStart, pos).trim();
	}

	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}

	public String getPZN() {
		return pzn;
	}

	public String getArticleName() {
		return articleName;
	}

	public String getAbbreviatedDosageForm() {
		return abbreviatedDosageForm;
	}

	public String getPackageUnit() {
		return packageUnit;
	}

	public String getEAN() {
		return ean;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getArticleIdentificationNumber() {
		return articleIdentificationNumber;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			// Widths match the parser. The counter is zero-padded to three digits; pzn, expiry
			// date and article number are right-aligned; the other text fields are left-aligned.
			// Formatter widths are minimums, so a longer value is written whole and shifts every
			// later field.
			out.format("%1$1s%2$03d%3$7s%4$-40s%5$-3s%6$-10s%7$-13s%8$6s%9$30s",
					RECORD_TYPE,
					demandingCounterUnit,
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(articleName, ""),
					StringUtils.defaultString(abbreviatedDosageForm, ""),
					StringUtils.defaultString(packageUnit, ""),
					StringUtils.defaultString(ean, ""),
					StringUtils.defaultString(expiryDate, ""),
					StringUtils.defaultString(articleIdentificationNumber, ""));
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
			// Unlike serialize, values appear unpadded and null fields show as empty text.
			out.format(
					"ProductInformationResponse[recordType=%1$1s, demandingCounterUnit=%2$d, pzn=%3$s, articleName=%4$s, abbreviatedDosageForm=%5$s, packageUnit=%6$s, ean=%7$s, expiryDate=%8$s, articleIdentificationNumber=%9$s]",
					RECORD_TYPE,
					demandingCounterUnit,
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(articleName, ""),
					StringUtils.defaultString(abbreviatedDosageForm, ""),
					StringUtils.defaultString(packageUnit, ""),
					StringUtils.defaultString(ean, ""),
					StringUtils.defaultString(expiryDate, ""),
					StringUtils.defaultString(articleIdentificationNumber, ""));
			return sb.toString();
		} finally {
			out.close();
		}
	}
}
