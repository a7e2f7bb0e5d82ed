package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This message is provided from PMS to initiate a single dispensing order for one or more articles.
 */
public class DispenseRequest extends AbstractDialogue
{
	public static final String RECORD_TYPE = "A";

	private final int orderNumber;
	private final int demandingCounterUnit;
	private final int dispenserStation;
	
	public static final int PRIORITY_MAX = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_DEFAULT = 3;
	public static final int PRIORITY_LOW = 4;
	public static final int PRIORITY_MIN = 5;
	private final int priority; // orderPriority
	
	public static final int MAX_NUMBER_OF_ARTICLES = 10;
	private final List<Article> articles;

	/**
	 * A new request to prepare medicines.
	 *
	 * @param orderNumber the order number, up to 8 digits
	 * @param demandingCounterUnit the demanding counter unit ID, up to 3 digits
	 * @param dispenserStation the desired dispensing station ID, up to 3 digits
	 * @param priority the priority from (1=MAX, 2=HIGH, 3=DEFAULT, 4=LOW, 5=MIN)
	 */
	public DispenseRequest(int orderNumber, int demandingCounterUnit, int dispenserStation, int priority)
	{
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.demandingCounterUnit = demandingCounterUnit;
		this.dispenserStation = dispenserStation;
		this.priority = priority;
		this.articles = new ArrayList<Article>(MAX_NUMBER_OF_ARTICLES);
	}

	/**
	 * Parse a given prepare medicines request message.
	 *
	 * @param message the message to parse
	 */
	public DispenseRequest(String message)
	{
		super(RECORD_TYPE);
		// Parsing starts at 1 to skip the record-type character. The header is 1+8+3+3+1+2 = 18
		// characters, followed by 43 characters per article; two articles give 18+86 = 104.
		int pos = 1;
		int orderNumberStart = pos;
		pos += 8;
		this.orderNumber = Integer.parseInt(message.substring(orderNumberStart, pos));
		int demandingCounterUnitStart = pos;
		pos += 3;
		this.demandingCounterUnit = Integer.parseInt(message.substring(demandingCounterUnitStart, pos));
		int dispenserStationStart = pos;
		pos += 3;
		this.dispenserStation = Integer.parseInt(message.substring(dispenserStationStart, pos));
		// Arguments are evaluated left to right, so this reads exactly one character and then
		// moves pos past it.
		this.priority = Integer.parseInt(message.substring(pos++, pos));
		int numberOfArticlesStart = pos;
		pos += 2;
		// The count has two digits on the wire, so it is at most 99. MAX_NUMBER_OF_ARTICLES is
		// used here only as an initial list capacity.
		int numberOfArticles = Integer.parseInt(message.substring(numberOfArticlesStart, pos));
		this.articles = new ArrayList<Article>(numberOfArticles);
		for (int n=0; n<numberOfArticles; n++)
		{
			// pos += 43 runs after the start argument is taken, so each slice is one 7+5+1+30
			// article, the width Article.serialize writes. A short or non-numeric message throws
			// StringIndexOutOfBoundsException or NumberFormatException.
			this.articles.add(new Article(message.substring(pos, pos += 43)));
		}
	}

	public int getOrderNumber()
	{
		return orderNumber;
	}

	public int getDemandingCounterUnit()
	{
		return demandingCounterUnit;
	}

	public int getDispenserStation()
	{
		return dispenserStation;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Make this priority more readable.
	 * @return the human-readable priority
	 */
	public String getPriorityDescription()
	{
		switch (priority)
		{
		case 1: return "max";
		case 2: return "high";
		case 3: return "default";
		case 4: return "low";
		case 5: return "min";
		default: return "Unknown";
		}
	}

	public int getNumberOfArticles()
	{
		return articles.size();
	}

	public List<Article> getArticles()
	{
		// This is the live list, so changes made through it alter what serialize writes.
		return articles;
	}

	public void addArticle(Article a)
	{
		articles.add(a);
	}


	/**
	 * A single article of a dispensing order.
	 */
	public static class Article extends AbstractConsisMessage
	{
		private final String pzn;
		private final int quantity;
		private final int flagDeleteStock;
		private final String articleIdentificationNumber;

		/**
		 * A new article to prepare.
		 *
		 * @param quantity the quantity of this article, up to 5 digits
		 * @param articleIdentificationNumber the article ID, up to 30 characters
		 */
		public Article(int quantity, String articleIdentificationNumber)
		{
			// With a null pzn, serialize writes 7 spaces, and parsing that back gives "" rather
			// than null.
			this.pzn = null;
			this.quantity = quantity;
			this.flagDeleteStock = 0;
			this.articleIdentificationNumber = articleIdentificationNumber;
		}

		/**
		 * Parse a given article of a prepare medicines request message.
		 *
		 * @param message the message to parse
		 */
		public Article(String message)
		{
			int pos = 0;
			int pznStart = pos;
			pos += 7;
			this.pzn = message.substring(pznStart, pos).trim();
			int quantityStart = pos;
			pos += 5;
			this.quantity = Integer.parseInt(message.substring(quantityStart, pos));
			this.flagDeleteStock = Integer.parseInt(message.substring(pos++, pos));
			int articleIdentificationNumberStart = pos;
			pos += 30;
			this.articleIdentificationNumber = message.substring(articleIdentificationNumberStart, pos).trim();
		}
		
		public String getPZN()
		{
			return pzn;
		}
		
		public int getQuantity()
		{
			return quantity;
		}
		
		public int getFlagDeleteStock()
		{
			return flagDeleteStock;
		}

		public String getArticleIdentificationNumber()
		{
			return articleIdentificationNumber;
		}
		
		@Override
		public String serialize()
		{
			StringBuffer sb = new StringBuffer();
			Formatter out = new Formatter(sb);
			try
			{
				// The widths are minimums: %7s and %30s right-align with leading spaces, and
				// parsing trims them away. A longer value is not cut and shifts every field after
				// it.
				out.format("%1$7s%2$05d%3$1d%4$30s",
						StringUtils.defaultString(pzn, ""),
						quantity,
						flagDeleteStock,
						StringUtils.defaultString(articleIdentificationNumber, ""));
				return sb.toString();
			}
			finally
			{
				out.close();
			}
		}

		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			Formatter out = new Formatter(sb);
			try
			{
				out.format("Article[pzn=%1$s, quantity=%2$d, flagDeleteStock=%3$d, articleIdentification=%4$s]",
						StringUtils.defaultString(pzn, ""),
						quantity,
						flagDeleteStock,
						StringUtils.defaultString(articleIdentificationNumber, ""));
				return sb.toString();
			}
			finally
			{
				out.close();
			}
		}
	}

	@Override
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try
		{
			// Priority is written with %1s, so only values 0 to 9 keep the 18-character header. A
			// number wider than its field shifts everything that follows.
			out.format("%1$1s%2$08d%3$03d%4$03d%5$1s%6$02d",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					dispenserStation,
					priority,
					getNumberOfArticles());
			for (Article a : articles)
				sb.append(a.serialize());
			return sb.toString();
		}
		finally
		{
			out.close();
		}
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Formatter out = new Formatter(sb);
		try
		{
			out.format("DispenseRequest[recordType=%1$1s, orderNumber=%2$d, demandingCounterUnit=%3$d, dispenserStation=%4$d, priority=%5$s, numberOfArticles=%6$d",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					dispenserStation,
					getPriorityDescription(),
					getNumberOfArticles());
			for (Article a : articles)
				sb.append("\n").append(a);
			sb.append("]");
			return sb.toString();
		}
		finally
		{
			out.close();
		}
	}
}
