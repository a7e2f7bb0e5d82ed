package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This is the corresponding answer of CONSIS to {@link DispenseRequest}.
 */
public class DispenseResponse extends AbstractDialogue
{
	public static final String RECORD_TYPE = "a";

	/**
	 * The wire layout is type 1, order 8, counter unit 3, station 3, state 2 and count 2, giving a
	 * 19-character header. Each article then takes 42 characters.
	 */
	private final int orderNumber;
	private final int demandingCounterUnit;
	private final int dispenserStation;
	
	public static final int ORDER_STATE_IN_PROCESS = 0;
	public static final int ORDER_STATE_IN_QUEUE = 1;
	public static final int ORDER_STATE_QUEUE_FULL = 2;
	public static final int ORDER_STATE_CANCELLED = 3;
	public static final int ORDER_STATE_READY = 4;
	public static final int ORDER_STATE_QUANTITY_CHANGE = 5;
	private final int orderState;
	private final int numberOfArticles;
	private final List<Article> articles;

	/**
	 * The corresponding answer of CONSIS to a request to prepare medicines.
	 *
	 * @param orderNumber the order number, up to 8 digits
	 * @param demandingCounterUnit the demanding counter unit ID, up to 3 digits
	 * @param dispenserStation the dispensing station ID, up to 3 digits
	 * @param orderState the state of the order (0=in process, 1=in queue, 2=queue full, 3=cancelled, 4=ready, 5=quantity change by CONSIS to PMS)
	 * @param numberOfArticles the number of prepared articles, up to 2 digits
	 * @param articles the information about every prepared article
	 */
	public DispenseResponse(int orderNumber, int demandingCounterUnit, int dispenserStation, int orderState, int numberOfArticles, List<Article> articles)
	{
		super(RECORD_TYPE);
		this.orderNumber = orderNumber;
		this.demandingCounterUnit = demandingCounterUnit;
		this.dispenserStation = dispenserStation;
		this.orderState = orderState;
		// The count is stored apart from the list and is what serialize writes. Callers must pass
		// articles.size(), or the parser will misread the article records.
		this.numberOfArticles = numberOfArticles;
		// The list is kept as given. A null list makes serialize and toString throw
		// NullPointerException.
		this.articles = articles;
	}

	/**
	 * Parse a given corresponding answer of CONSIS to {@link DispenseRequest}.
	 *
	 * @param message the message to parse
	 */
	public DispenseResponse(String message)
	{
		super(RECORD_TYPE);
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
		int orderStateStart = pos;
		pos += 2;
		// The order state takes two digits here, whereas the request's priority takes one.
		this.orderState = Integer.parseInt(message.substring(orderStateStart, pos));
		int numberOfArticlesStart = pos;
		pos += 2;
		// The chained assignment sets both the field and the local that drives the loop.
		int numberOfArticles = this.numberOfArticles = Integer.parseInt(message.substring(numberOfArticlesStart, pos));
		this.articles = new ArrayList<Article>(numberOfArticles);
		for (int n=0; n<numberOfArticles; n++)
		{
			// The width is 42 (7+5+30) because response articles carry no delete-stock flag,
			// unlike the 43 of DispenseRequest.Article. Three articles give 19+126 = 145
			// characters.
			this.articles.add(new Article(message.substring(pos, pos += 42)));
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

	public int getOrderState()
	{
		return orderState;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_IN_PROCESS}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_IN_PROCESS}, otherwise false
	 */
	public boolean isOrderStateQuantityInProcess()
	{
		if (orderState == ORDER_STATE_IN_PROCESS)
			return true;
		return false;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_IN_QUEUE}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_IN_QUEUE}, otherwise false
	 */
	public boolean isOrderStateQuantityInQueue()
	{
		if (orderState == ORDER_STATE_IN_QUEUE)
			return true;
		return false;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_QUEUE_FULL}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_QUEUE_FULL}, otherwise false
	 */
	public boolean isOrderStateQuantityQueueFull()
	{
		if (orderState == ORDER_STATE_QUEUE_FULL)
			return true;
		return false;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_CANCELLED}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_CANCELLED}, otherwise false
	 */
	public boolean isOrderStateQuantityCancelled()
	{
		if (orderState == ORDER_STATE_CANCELLED)
			return true;
		return false;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_READY}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_READY}, otherwise false
	 */
	public boolean isOrderStateReady()
	{
		if (orderState == ORDER_STATE_READY)
			return true;
		return false;
	}

	/**
	 * Check whether the order state is {@link #ORDER_STATE_QUANTITY_CHANGE}.
	 *
	 * @return true if the order state is {@link #ORDER_STATE_QUANTITY_CHANGE}, otherwise false
	 */
	public boolean isOrderStateQuantityChange()
	{
		if (orderState == ORDER_STATE_QUANTITY_CHANGE)
			return true;
		return false;
	}
	
	/**
	 * Make this order state more readable.
	 * @return the human-readable order state
	 */
	public String getOrderStateDescription()
	{
		switch (orderState)
		{
		case 0: return "in process";
		case 1: return "in queue";
		case 2: return "queue full";
		case 3: return "cancelled";
		case 4: return "ready";
		case 5: return "quantity change by CONSIS to PMS";
		// The raw number is kept in the text so that unexpected states stay visible in logs.
		default: return "unknown state " + orderState;
		}
	}

	public int getNumberOfArticles()
	{
		return numberOfArticles;
	}

	public List<Article> getArticles()
	{
		return articles;
	}


	/**
	 * This is the corresponding answer of CONSIS to {@link DispenseRequest} to send the information about every prepared article.
	 */
	public static class Article extends AbstractConsisMessage
	{
		private final String pzn;
		private final int dispensedQuantity;
		private final String articleIdentificationNumber;

		/**
		 * Information about every prepared article.
		 *
		 * @param dispensedQuantity the dispensed quantity of this article, up to 5 digits
		 * @param articleIdentificationNumber the article ID, up to 30 characters
		 */
		public Article(int dispensedQuantity, String articleIdentificationNumber)
		{
			// With a null pzn, the record gets 7 spaces, which parse back as "".
			this.pzn = null;
			this.dispensedQuantity = dispensedQuantity;
			this.articleIdentificationNumber = articleIdentificationNumber;
		}

		/**
		 * Parse a given information about prepared article message.
		 *
		 * @param message the message to parse
		 */
		public Article(String message)
		{
			int pos = 0;
			int pznStart = pos;
			pos += 7;
			this.pzn = message.substring(pznStart, pos).trim();
			int dispensedQuantityStart = pos;
			pos += 5;
			this.dispensedQuantity = Integer.parseInt(message.substring(dispensedQuantityStart, pos));
			int articleIdentificationNumberStart = pos;
			pos += 30;
			this.articleIdentificationNumber = message.substring(articleIdentificationNumberStart, pos).trim();
		}
		
		public String getPZN()
		{
			return pzn;
		}
		
		public int getDispensedQuantity()
		{
			return dispensedQuantity;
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
				// Padding is the same as in the request article, minus the flag: 7+5+30 = 42
				// characters. Longer values are not truncated.
				out.format("%1$7s%2$05d%3$30s",
						StringUtils.defaultString(pzn, ""),
						dispensedQuantity,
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
				out.format("Article[pzn=%1$s, dispensedQuantity=%2$d, articleIdentification=%3$s]",
						StringUtils.defaultString(pzn, ""),
						dispensedQuantity,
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
			out.format("%1$1s%2$08d%3$03d%4$03d%5$02d%6$02d",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					dispenserStation,
					orderState,
					numberOfArticles);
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
			out.format("DispenseResponse[recordType=%1$s, orderNumber=%2$d, demandingCounterUnit=%3$d, dispenserStation=%4$d, orderState=%5$s, numberOfArticles=%6$d",
					RECORD_TYPE,
					orderNumber,
					demandingCounterUnit,
					dispenserStation,
					getOrderStateDescription(),
					numberOfArticles);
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
