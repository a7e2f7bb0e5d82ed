/*
 * Holds one stocking information record of type "I" and converts it to and from its line form. The
 * record carries an order number, counter unit, pzn, quantity, expiry date, state, a
 * length-prefixed free text and an article number. Unlike the fixed-width records, the text varies
 * in length: a three-digit length comes before it, a \000 character comes after it, and the
 * article number follows that terminator. The parsing constructor reads the length, takes that
 * many characters, then steps over the terminator before it reads the article number. State is a
 * two-digit code with three named values, which getStateDescription turns into text.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * Name : #StockingInformation_from_PMS<br>
 * ID : I<br>
 * SCOPE : PMS -> CONSIS<br>
 */
public class StockingInformationPMS extends AbstractDialogue {

	public static final String RECORD_TYPE = "I";
	private final int orderNumber;
	private final int demandingCounterUnit;
	private final String pzn;
	private final int quantity;
	private final String expiryDate;
	/**
	 * Named state codes; any other value is kept as it is and described as unknown.
	 */
	public static final int STATE_ARTICLE_MAY_BE_STORED = 0;
	public static final int STATE_ARTICLE_MAY_NOT_BE_STORED = 1;
	public static final int STATE_ARTICLE_MUST_BE_STORED_WITH_EXPIRY_DATE = 2;
	private final int state;
	private final int textLength;
	private final String text;
	private final String articleIdentificationNumber;

	public StockingInformationPMS(int orderNumber, int demandingCounterUnit,
			int quantity, String expiryDate, int state, String text,
			String articleIdentificationNumber) {
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.demandingCounterUnit = demandingCounterUnit;
		// Records built here carry no pzn, so serialize writes seven spaces in its place.
		pzn = null;
		this.quantity = quantity;
		// A null or empty expiry date becomes "000000" so the six-character field is filled.
		this.expiryDate = StringUtils.defaultIfEmpty(expiryDate, "000000");
		this.state = state;
		// A null text gets length 0 and serialize writes it as empty, so parsing that line gives
		// an empty string, not null.
		this.textLength = (text != null) ? text.length() : 0;
		this.text = text;
		this.articleIdentificationNumber = articleIdentificationNumber;
	}

	public StockingInformationPMS(String message) {
		super(RECORD_TYPE);
		// Fixed offsets after the type at index 0: order 1–8, counter 9–11, pzn 12–18, quantity
		// 19–23, expiry 24–29, state 30–31, text length 32–34, and text from 35.
		int pos = 1;
		int orderNumberStart = pos;
		pos += 8;
		orderNumber = Integer.parseInt(message.substring(orderNumberStart, pos));
		int demandingCounterUnitStart = pos;
		pos += 3;
		demandingCounterUnit = Integer.parseInt(message.substring(
				demandingCounterUnitStart, pos));
		int pznStart = pos;
		pos += 7;
		pzn = message.substring(pznStart, pos).trim();
		int quantityStart = pos;
		pos += 5;
		quantity = Integer.parseInt(message.substring(quantityStart, pos));
		int expiryDateStart = pos;
		pos += 6;
		// The expiry date is not trimmed.
		expiryDate = message.substring(expiryDateStart, pos);
		int stateStart = pos;
		pos += 2;
		state = Integer.parseInt(message.substring(stateStart, pos));
		int textLengthStart = pos;
		pos += 3;
		textLength = Integer.parseInt(message.substring(textLengthStart, pos));
		// Example: length "005" reads the text at 35–39, the terminator sits at 40 and the article
		// number spans 41–70.
		text = message.substring(pos, pos += textLength);
		// Steps over the terminator character without checking it.
		pos++;
		int articleIdentificationNumberStart = pos;
		pos += 30;
		articleIdentificationNumber = message.substring(
				articleIdentificationNumberStart, pos).trim();
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}

	public String getPZN() {
		return pzn;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public int getState() {
		return state;
	}

	public String getStateDescription() {
		switch (state) {
		case STATE_ARTICLE_MAY_BE_STORED:
			return "article may be stored";
		case STATE_ARTICLE_MAY_NOT_BE_STORED:
			return "article may not be stored";
		case STATE_ARTICLE_MUST_BE_STORED_WITH_EXPIRY_DATE:
			return "article must be stored with expiry date";
		default:
			// For example, state 7 gives "unknown state 7".
			return "unknown state " + Integer.toString(state);
		}
	}

	public int getTextLength() {
		return textLength;
	}

	public String getText() {
		return text;
	}

	public String getArticleIdentificationNumber() {
		return articleIdentificationNumber;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		// The text length is written as three digits, so the text must stay under 1000 characters
		// to be read back. The article number follows the terminator, left-aligned to 30.
		try {
			// Terminator => \000
			out.format("%1$1s%2$08d%3$03d%4$7s%5$05d%6$6s%7$02d%8$03d%9$s\000%10$-30s",
					RECORD_TYPE, orderNumber, demandingCounterUnit,
					StringUtils.defaultString(pzn, ""), quantity,
					StringUtils.defaultString(expiryDate, ""), state,
					textLength, StringUtils.defaultString(text, ""),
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
			// Shows the state description instead of its code and leaves out textLength.
			out.format(
					"StockingInformationPMS[recordType=%1$1s, orderNumber=%2$d, demandingCounterUnit=%3$d, pzn=%4$s, quantity=%5$d, expiryDate=%6$s, state=%7$s, text=%8$s, articleIdentificationNumber=%9$s]",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					StringUtils.defaultString(pzn, ""),
					quantity,
					StringUtils.defaultString(expiryDate, ""),
					getStateDescription(),
					StringUtils.defaultString(text, ""),
					StringUtils.defaultString(articleIdentificationNumber, ""));
			return sb.toString();
		} finally {
			out.close();
		}
	}
}
