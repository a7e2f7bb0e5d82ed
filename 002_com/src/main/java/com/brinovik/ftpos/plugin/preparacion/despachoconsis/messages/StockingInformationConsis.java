/*
 * Holds one stocking information record of type "i" and converts it to and from a fixed-width
 * line. The record carries an order number, delivery note, product codes, quantity, date, order
 * state and article number. The parsing constructor moves a cursor from index 1 through fixed
 * widths, and serialize writes the same widths. A 20-character barcode ends the line only when ean
 * and article number are both blank, and parsing and serialize apply the same test, so field
 * content decides whether the barcode is there, not line length. Order state is a two-digit code:
 * the constants name values 0 to 7, the isOrderState methods test them, and
 * getOrderStateDescription turns them into text.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

/**
 * Name : #StockingInformation_from_CONSIS<br>
 * ID : i<br>
 * SCOPE : CONSIS -> PMS<br>
 */
public class StockingInformationConsis extends AbstractDialogue {

	public static final String RECORD_TYPE = "i";
	private final int orderNumber;
	private final int demandingCounterUnit;
	private final String deliveryNoteNumber;
	private final String pzn;
	private final String ean;
	private final int quantity;
	private final String expiryOrStockingDate;
	/**
	 * Named order state codes; any other two-digit value is kept as it is and described as
	 * unknown.
	 */
	public static final int ORDER_STATE_RECEIPT_OF_GOODS = 0;
	public static final int ORDER_STATE_RETURNS = 1;
	public static final int ORDER_STATE_START_OF_NEW_SUPPLY = 2;
	public static final int ORDER_STATE_END_OF_SUPPY = 3;
	public static final int ORDER_STATE_NEW_ARTICLE_RETURN = 4;
	public static final int ORDER_STATE_NEW_ARTICLE_GOODS_RECEIPT = 5;
	public static final int ORDER_STATE_READY = 6;
	public static final int ORDER_STATE_CANCELLED = 7;
	private final int orderState;
	private final String articleIdentificationNumber;
	private final String barCode;

	public StockingInformationConsis(int orderNumber,
			int demandingCounterUnit, String deliveryNoteNumber, String ean,
			int quantity, String expiryOrStockingDate, int orderState,
			String articleIdentificationNumber, String barCode) {
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.demandingCounterUnit = demandingCounterUnit;
		this.deliveryNoteNumber = deliveryNoteNumber;
		// Records built here carry no pzn, so serialize writes seven spaces in its place.
		pzn = null;
		this.ean = ean;
		this.quantity = quantity;
		// A null or empty date becomes "000000", which fills the six-character date field.
		this.expiryOrStockingDate = StringUtils.defaultIfEmpty(
				expiryOrStockingDate, "000000");
		this.orderState = orderState;
		this.articleIdentificationNumber = articleIdentificationNumber;
		// A barcode given here is kept, but serialize writes it only when ean and article number
		// are both blank.
		this.barCode = barCode;
	}

	public StockingInformationConsis(String message) {
		super(RECORD_TYPE);
		// Index 0 is the record type. The fixed part spans 87 characters: order 1–8, counter 9–11,
		// delivery note 12–23, pzn 24–30, ean 31–43, quantity 44–48, date 49–54, state 55–56 and
		// article number 57–86. A shorter line makes substring throw.
		int pos = 1;
		int orderNumberStart = pos;
		pos += 8;
		orderNumber = Integer.parseInt(message.substring(orderNumberStart, pos));
		int demandingCounterUnitStart = pos;
		pos += 3;
		demandingCounterUnit = Integer.parseInt(message.substring(
				demandingCounterUnitStart, pos));
		int deliveryNoteNumberStart = pos;
		pos += 12;
		deliveryNoteNumber = message.substring(deliveryNoteNumberStart, pos)
				.trim();
		int pznStart = pos;
		pos += 7;
		pzn = message.substring(pznStart, pos).trim();
		int eanStart = pos;
		pos += 13;
		ean = message.substring(eanStart, pos).trim();
		int quantityStart = pos;
		pos += 5;
		quantity = Integer.parseInt(message.substring(quantityStart, pos));
		int expiryOrStockingDateStart = pos;
		pos += 6;
		// The date is not trimmed, so it stays exactly six characters as received.
		expiryOrStockingDate = message.substring(expiryOrStockingDateStart,
				pos);
		int orderStateStart = pos;
		pos += 2;
		orderState = Integer.parseInt(message.substring(orderStateStart, pos));
		int articleIdentificationNumberStart = pos;
		pos += 30;
		articleIdentificationNumber = message.substring(
				articleIdentificationNumberStart, pos).trim();
		// The barcode occupies indexes 87–106 and is read only when ean and article number are
		// both blank after trimming. Otherwise barCode is null, even if more characters follow.
		if (StringUtils.isBlank(ean)
				&& StringUtils.isBlank(articleIdentificationNumber)) {
			int barCodeStart = pos;
			pos += 20;
			barCode = message.substring(barCodeStart, pos).trim();
		} else {
			barCode = null;
		}
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getDemandingCounterUnit() {
		return demandingCounterUnit;
	}

	public String getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public String getPZN() {
		return pzn;
	}

	public String getEAN() {
		return ean;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getExpiryOrStockingDate() {
		return expiryOrStockingDate;
	}

	public int getOrderState() {
		return orderState;
	}

	/**
	 * Each isOrderState method compares the parsed or given code with one constant.
	 */
	public boolean isOrderStateReceiptOfGoods() {
		if (orderState == ORDER_STATE_RECEIPT_OF_GOODS) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateReturns() {
		if (orderState == ORDER_STATE_RETURNS) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateStartOfNewSupply() {
		if (orderState == ORDER_STATE_START_OF_NEW_SUPPLY) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateEndOfSupply() {
		if (orderState == ORDER_STATE_END_OF_SUPPY) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateNewArticleReturn() {
		if (orderState == ORDER_STATE_NEW_ARTICLE_RETURN) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateNewArticleGoodsReceipt() {
		if (orderState == ORDER_STATE_NEW_ARTICLE_GOODS_RECEIPT) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateReady() {
		if (orderState == ORDER_STATE_READY) {
			return true;
		}
		return false;
	}

	public boolean isOrderStateCancelled() {
		if (orderState == ORDER_STATE_CANCELLED) {
			return true;
		}
		return false;
	}

	public String getOrderStateDescription() {
		switch (orderState) {
		case ORDER_STATE_RECEIPT_OF_GOODS:
			return "Receipt of goods";
		case ORDER_STATE_RETURNS:
			return "Returns";
		case ORDER_STATE_START_OF_NEW_SUPPLY:
			return "Start of new supply";
		case ORDER_STATE_END_OF_SUPPY:
			return "End of supply";
		case ORDER_STATE_NEW_ARTICLE_RETURN:
			return "New article (return)";
		case ORDER_STATE_NEW_ARTICLE_GOODS_RECEIPT:
			return "New article (goods receipt)";
		case ORDER_STATE_READY:
			return "Ready";
		case ORDER_STATE_CANCELLED:
			return "Cancelled";
		default:
			// For example, state 9 gives "Unknown state 9".
			return "Unknown state " + Integer.toString(orderState);
		}
	}

	public String getArticleIdentificationNumber() {
		return articleIdentificationNumber;
	}

	public String getBarCode() {
		return barCode;
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			// Numbers are zero-padded, so order 42 becomes "00000042". Text fields are
			// right-aligned, except the article number, which is left-aligned to 30. Widths are
			// minimums, so a longer value would shift every later field.
			out.format("%1$1s%2$08d%3$03d%4$12s%5$7s%6$13s%7$05d%8$6s%9$02d%10$-30s",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					StringUtils.defaultString(deliveryNoteNumber, ""),
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(ean, ""),
					quantity,
					StringUtils.defaultString(expiryOrStockingDate, ""),
					orderState,
					StringUtils.defaultString(articleIdentificationNumber, ""));
			// The barcode is written only when both ean and article number are blank, as the
			// parser expects.
			if (StringUtils.isBlank(ean)
					&& StringUtils.isBlank(articleIdentificationNumber)) {
				out.format("%1$20s", StringUtils.defaultString(barCode, ""));
			}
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
			// Shows the state description instead of its code, and adds the barcode under the same
			// condition as serialize.
			out.format(
					"StockingInformationConsis[recordType=%1$1s, orderNumber=%2$d, demandingCounterUnit=%3$d, deliveryNoteNumber=%4$s, pzn=%5$s, ean=%6$s, quantity=%7$d, expiryOrStockingDate=%8$s, orderState=%9$s, articleIdentificationNumber=%10$s",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					StringUtils.defaultString(deliveryNoteNumber, ""),
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(ean, ""),
					quantity,
					StringUtils.defaultString(expiryOrStockingDate, ""),
					getOrderStateDescription(),
					StringUtils.defaultString(articleIdentificationNumber, ""));
			if (StringUtils.isBlank(ean)
					&& StringUtils.isBlank(articleIdentificationNumber)) {
				out.format(", barCode=%1$s", StringUtils.defaultString(barCode, ""));
			}
			sb.append("]");
			return sb.toString();
		} finally {
			out.close();
		}
	}
}
