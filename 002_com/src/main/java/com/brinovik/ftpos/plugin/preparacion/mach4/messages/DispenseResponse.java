/*
 * Builds and parses the reply record for a dispense order: a header with type letter, order
 * number, location, port, two-digit order state and article count, then one 35-character block per
 * Article. The state code drives the isState checks and getStateDescription. Unlike the request,
 * the article count is stored on its own and written as given, so whoever builds a response must
 * pass a count equal to the list size for the output to parse back.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DispenseResponse extends AbstractDialogue {
	public static final String RECORD_TYPE = "a";
	
	private final int orderNumber;
	private final int requestLocationNumber;
	private final int deliveryPort;
	
	// order states
	public static final int ORDER_STATE_BUSY = 0;
	public static final int ORDER_STATE_IN_QUEUE = 1;
	public static final int ORDER_STATE_QUEUE_FULL = 2;
	public static final int ORDER_STATE_CANCELLED = 3;
	public static final int ORDER_STATE_ACK = 4;
	public static final int ORDER_STATE_QUANTITY_CHANGE = 5;
	private final int state;
	
	private final int numberOfArticles;
	private final List<Article> articles;
	
	/**
	 * The demandingCounterUnit and dispenserStation arguments are stored as requestLocationNumber
	 * and deliveryPort. The list is kept by reference, not copied, and must be non-null for
	 * serialize and toString.
	 */
	public DispenseResponse(int orderNumber, int demandingCounterUnit, int dispenserStation, int orderState, int numberOfArticles, List<Article> articles) {
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.requestLocationNumber = demandingCounterUnit;
		this.deliveryPort = dispenserStation;
		this.state = orderState;
		this.numberOfArticles = numberOfArticles;
		this.articles = articles;
	}
	
	/**
	 * Header fields sit at fixed offsets after the type letter, 8, 3, 3, 2 and 2 characters wide,
	 * so articles start at index 19; with a count of 3 the blocks cover 19 to 123. Short input
	 * throws from substring, and non-digit fields throw NumberFormatException.
	 */
	public DispenseResponse(String message) {
		super(RECORD_TYPE);
		
		int pos = 1;
		int orderStart = pos;
		int orderEnd = pos + 8;
		orderNumber = Integer.parseInt(message.substring(orderStart, orderEnd));
		
		pos = orderEnd;
		int locationStart = pos;
		int locationEnd = pos + 3;
		requestLocationNumber = Integer.parseInt(message.substring(locationStart, locationEnd));
		
		pos = locationEnd;
		int portStart = pos;
		int portEnd = pos + 3;
		deliveryPort = Integer.parseInt(message.substring(portStart, portEnd));
		
		pos = portEnd;
		int stateStart = pos;
		int stateEnd = pos + 2;
		state = Integer.parseInt(message.substring(stateStart, stateEnd));
		
		pos = stateEnd;
		int articleCountStart = pos;
		int articleCountEnd = pos + 2;
		numberOfArticles = Integer.parseInt(message.substring(articleCountStart, articleCountEnd));
		articles = new ArrayList<Article>(numberOfArticles);
		pos = articleCountEnd;
		for (int n = 0; n < numberOfArticles; n++) {
			int articleStart = pos;
			int articleEnd = pos + 35;
			articles.add(new Article(message.substring(articleStart, articleEnd)));
			pos = articleEnd;
		}
	}
	
	public int getOrderNumber() {
		return orderNumber;
	}
	
	public int getRequestLocationNumber() {
		return requestLocationNumber;
	}
	
	public int getDeliveryPort() {
		return deliveryPort;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Each isState check compares the state code with one constant; a code outside 0 to 5 makes
	 * all six return false.
	 */
	public boolean isStateBusy() {
		if (state == ORDER_STATE_BUSY) return true;
		else return false;
	}
	
	public boolean isStateInQueue() {
		if (state == ORDER_STATE_IN_QUEUE) return true;
		else return false;
	}
	
	public boolean isStateQueueFull() {
		if (state == ORDER_STATE_QUEUE_FULL) return true;
		else return false;
	}
	
	public boolean isStateCancelled() {
		if (state == ORDER_STATE_CANCELLED) return true;
		else return false;
	}
	
	public boolean isStateAck() {
		if (state == ORDER_STATE_ACK) return true;
		else return false;
	}
	
	public boolean isStateQuantityChange() {
		if (state == ORDER_STATE_QUANTITY_CHANGE) return true;
		else return false;
	}
	
	/**
	 * Codes outside the six constants fall to the default text, which still shows the raw number,
	 * for example "unknown state 9".
	 */
	public String getStateDescription() {
		switch (state) {
		case ORDER_STATE_BUSY:
			return "busy";
			
		case ORDER_STATE_IN_QUEUE:
			return "in queue";
		
		case ORDER_STATE_QUEUE_FULL:
			return "queue full";
			
		case ORDER_STATE_CANCELLED:
			return "cancelled";
			
		case ORDER_STATE_ACK:
			return "acknowledgement message";
			
		case ORDER_STATE_QUANTITY_CHANGE:
			return "quantity change from MEDIMAT to ERP";
			
		default:
			return "unknown state " + state;
		}
	}
	
	public int getNumberOfArticles() {
		return numberOfArticles;
	}
	
	public List<Article> getArticles() {
		return articles;
	}
	
	/**
	 * One 35-character block: 20-character product code, 5-digit dispensed quantity and
	 * 10-character id, with no flag field, unlike the request's article.
	 */
	public static class Article extends AbstractMach4Message {
		private final String productCode;
		private final int dispensedQuantity;
		private final String id;
		
		public Article(String productCode, int dispensedQuantity) {
			// the id is left as zeros
			this.productCode = productCode;
			this.dispensedQuantity = dispensedQuantity;
			this.id = "0000000000";
		}
		
		/**
		 * Expects one block starting at index 0; code and id are trimmed, so the spaces added by
		 * padding are dropped.
		 */
		public Article(String message) {
			int pos = 0;
			int codeStart = pos;
			int codeEnd = pos + 20;
			productCode = message.substring(codeStart, codeEnd).trim();
			
			pos = codeEnd;
			int quantityStart = pos;
			int quantityEnd = pos + 5;
			dispensedQuantity = Integer.parseInt(message.substring(quantityStart, quantityEnd));
			
			pos = quantityEnd;
			int idStart = pos;
			int idEnd = pos + 10;
			id = message.substring(idStart, idEnd).trim();
		}
		
		public String getProductCode() {
			return productCode;
		}
		
		public int getDispensedQuantity() {
			return dispensedQuantity;
		}
		
		public String getId() {
			return id;
		}
		
		@Override
		public String serialize() {
			StringBuffer sb = new StringBuffer();
			Formatter out = new Formatter(sb);
			try {
				// Widths are minimums: the block stays 35 characters only while the code fits in
				// 20, the quantity in 5 digits and the id in 10. A null code or id is written as
				// spaces and reads back as an empty string.
				out.format("%1$20s%2$05d%3$10s",
						StringUtils.defaultString(productCode, ""),
						dispensedQuantity,
						StringUtils.defaultString(id, ""));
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
				out.format("Article[productCode=%1$s, dispensedQuantity=%2$d, id=%3$s]",
						StringUtils.defaultString(productCode, ""),
						dispensedQuantity,
						StringUtils.defaultString(id, ""));
				return sb.toString();
			} finally {
				out.close();
			}
		}
	}
	
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try {
			// Writes the stored count ahead of the blocks from the list, so the two must agree;
			// for state 4 and one article the header ends in "0401".
			out.format("%1$1s%2$08d%3$03d%4$03d%5$02d%6$02d",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					deliveryPort,
					state,
					numberOfArticles);
			for (Article a : articles) {
				sb.append(a.serialize());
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
			out.format("DispenseResponse[recordType=%1$s, orderNumber=%2$d, requestLocationNumber=%3$d, deliveryPort=%4$d, state=%5$s, numberOfArticles=%6$d",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					deliveryPort,
					getStateDescription(),
					numberOfArticles);
			for (Article a : articles) {
				sb.append("\n").append(a);
			}
			sb.append("]");
			return sb.toString();
		} finally {
			out.close();
		}
	}

}
