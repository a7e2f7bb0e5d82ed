/*
 * Builds and parses a dispense order record: a header of type letter, order number, location,
 * port, priority and article count, then one fixed 36-character block per Article. Outgoing
 * requests are built from header values and filled through addArticle; received ones come from the
 * parsing constructor, which reads the layout serialize writes. The count written is taken from
 * the list size, so it always matches the blocks that follow.
 */
package com.brinovik.ftpos.plugin.preparacion.mach4.messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DispenseRequest extends AbstractDialogue {
	public static final String RECORD_TYPE = "A";
	
	private final int orderNumber;
	private final int requestLocationNumber;
	private final int deliveryPort;
	
	public static final int PRIORITY_MAX = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_DEFAULT = 3;
	public static final int PRIORITY_LOW = 4;
	public static final int PRIORITY_MIN = 5;
	private final int priority;
	
	/**
	 * Used here only as the list's initial capacity when building an outgoing request.
	 */
	public static final int MAX_NUMBER_OF_ARTICLES = 10;
	private final List<Article> articles;
	
	public DispenseRequest(int orderNumber, int requestLocationNumber, int deliveryPort, int priority) {
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.requestLocationNumber = requestLocationNumber;
		this.deliveryPort = deliveryPort;
		this.priority = priority;
		articles = new ArrayList<Article>(MAX_NUMBER_OF_ARTICLES);
	}
	
	/**
	 * Reads fixed offsets after the type letter: 8 digits order, 3 location, 3 port, 1 priority
	 * (the pre-increment keeps it one character wide) and 2 article count, so articles start at
	 * index 18. With a count of 2 the blocks cover 18 to 53 and 54 to 89. Short input throws from
	 * substring, and non-digit fields throw NumberFormatException.
	 */
	public DispenseRequest(String message) {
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
		int priorityStart = pos;
		int priorityEnd = ++pos;
		priority = Integer.parseInt(message.substring(priorityStart, priorityEnd));
		
		pos = priorityEnd;
		int articleCountStart = pos;
		int articleCountEnd = pos + 2;
		int numberOfArticles = Integer.parseInt(message.substring(articleCountStart, articleCountEnd));
		// The two-digit count limits a parsed request to at most 99 articles.
		articles = new ArrayList<Article>(numberOfArticles);
		pos = articleCountEnd;
		for (int n = 0; n < numberOfArticles; n++) {
			int articleStart = pos;
			int articleEnd = pos + 36;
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
	
	public int getPriority() {
		return priority;
	}
	
	public String getPriorityDescription() {
		switch (priority) {
		case PRIORITY_MAX:
			return "max";
		
		case PRIORITY_HIGH:
			return "high";
			
		case PRIORITY_DEFAULT:
			return "default";
			
		case PRIORITY_LOW:
			return "low";
			
		case PRIORITY_MIN:
			return "min";
			
		default:
			return "Unknown";
		}
	}
	
	public int getNumberOfArticles() {
		return articles.size();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it show up in serialize and
	 * getNumberOfArticles.
	 */
	public List<Article> getArticles() {
		return articles;
	}
	
	public void addArticle(Article article) {
		articles.add(article);
	}
	
	/**
	 * One 36-character block: 20-character product code, 5-digit quantity, 1-digit flag and
	 * 10-character id.
	 */
	public static class Article extends AbstractMach4Message {
		private final String productCode;
		private final int quantity;
		private final int flag;
		private final String id;
		
		public Article(String productCode, int quantity) {
			this.productCode = productCode;
			this.quantity = quantity;
			this.flag = 0;
			this.id = "0000000000";
		}
		
		/**
		 * Expects a string already cut to one block starting at index 0; code and id are trimmed,
		 * so the padding added by serialize is removed.
		 */
		public Article(String message) {
			int pos = 0;
			int codeStart = pos;
			int codeEnd = pos + 20;
			productCode = message.substring(codeStart, codeEnd).trim();
			
			pos = codeEnd;
			int quantityStart = pos;
			int quantityEnd = pos + 5;
			quantity = Integer.parseInt(message.substring(quantityStart, quantityEnd));
			
			pos = quantityEnd;
			int flagStart = pos;
			int flagEnd = ++pos;
			flag = Integer.parseInt(message.substring(flagStart, flagEnd));
			
			pos = flagEnd;
			int idStart = pos;
			int idEnd = pos + 10;
			id = message.substring(idStart, idEnd).trim();
		}
		
		public String getProductCode() {
			return productCode;
		}
		
		public int getQuantity() {
			return quantity;
		}
		
		public int getFlag() {
			return flag;
		}
		
		public String getId() {
			return id;
		}
		
		@Override
		public String serialize() {
			StringBuffer sb = new StringBuffer();
			Formatter out = new Formatter(sb);
			try {
				// %20s and %10s pad on the left with spaces to a minimum width and do not cut
				// longer text, so the block stays 36 characters only while each value fits its
				// width; a null code or id is written as spaces.
				out.format("%1$20s%2$05d%3$1d%4$10s",
						StringUtils.defaultString(productCode, ""),
						quantity,
						flag,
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
				out.format("Article[productCode=%1$s, quantity=%2$d, flag=%3$d, id=%4$s]",
						StringUtils.defaultString(productCode, ""),
						quantity,
						flag,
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
			// Priority is printed as text through %1s, so the header stays 18 characters only for
			// priorities 0 to 9, such as the constants 1 to 5; article blocks follow in list
			// order.
			out.format("%1$1s%2$08d%3$03d%4$03d%5$1s%6$02d",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					deliveryPort,
					priority,
					getNumberOfArticles());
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
			out.format("DispenseRequest[recordType=%1$1s, orderNumber=%2$d, requestLocationNumber=%3$d, deliveryPort=%4$d, priority=%5$s, numberOfArticles=%6$d",
					RECORD_TYPE,
					orderNumber,
					requestLocationNumber,
					deliveryPort,
					getPriorityDescription(),
					getNumberOfArticles());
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
