/*
 * Models the fixed-width product information request record "p", either built locally from a
 * counter unit, EAN and article ID or parsed from received text. The parsing constructor reads the
 * counter unit, PZN, EAN and article ID at fixed offsets after the record type. serialize writes
 * the same four fields back in the same order, so parsed text can be rebuilt.
 */
package com.brinovik.ftpos.plugin.preparacion.despachoconsis.messages;

import java.util.Formatter;

import org.apache.commons.lang.StringUtils;

public class ProductInformationRequest extends AbstractDialogue
{
	public static final String RECORD_TYPE = "p";
	
	private final int demandingCounterUnit;
	private final String pzn;
	private final String ean;
	private final String articleIdentificationNumber;

	/**
	 * A new request to get information of article.
	 *
	 * @param demandingCounterUnit the demanding counter unit ID, up to 3 digits
	 * @param ean the article ID according to European Article Number
	 * @param articleIdentificationNumber the article ID, up to 30 characters
	 */
	public ProductInformationRequest(int demandingCounterUnit, String ean, String articleIdentificationNumber)
	{
		super(RECORD_TYPE);
		this.demandingCounterUnit = demandingCounterUnit;
		// A locally built request has no PZN; serialize then writes it as seven spaces through
		// defaultString.
		this.pzn = null;
		this.ean = ean;
		this.articleIdentificationNumber = articleIdentificationNumber;
	}

	/**
	 * Parse a given request message to get information of article.
	 *
	 * @param message the message to parse
	 */
	public ProductInformationRequest(String message)
	{
		super(RECORD_TYPE);
		// Offset 1 skips the record type character. The fields span 3, 7, 13 and 30 characters, so
		// the message needs at least 54 characters, or substring throws.
		int pos = 1;
		int demandingCounterUnitStart = pos;
		pos += 3;
		this.demandingCounterUnit = Integer.parseInt(message.substring(demandingCounterUnitStart, pos));
		int pznStart = pos;
		pos += 7;
		// trim strips the padding, so a blank field parses to an empty string, not null.
		this.pzn = message.substring(pznStart, pos).trim();
		int eanStart = pos;
		pos += 13;
		this.ean = message.substring(eanStart, pos).trim();
		int articleIdentificationNumberStart = pos;
		pos += 30;
		this.articleIdentificationNumber = message.substring(articleIdentificationNumberStart, pos).trim();
	}

	public int getDemandingCounterUnit()
	{
		return demandingCounterUnit;
	}

	public String getPZN()
	{
		return pzn;
	}
	
	public String getEAN()
	{
		return ean;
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
			// With counter unit 7 the output starts "p007". EAN is left-aligned in 13 columns,
			// while PZN and article ID are right-aligned. Widths are minimums, so longer values
			// are not cut and shift later fields.
			out.format("%1$1s%2$03d%3$7s%4$-13s%5$30s",
					RECORD_TYPE,
					demandingCounterUnit,
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(ean, ""),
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
			out.format("ProductInformationRequest[recordType=%1$1s, demandingCounterUnit=%2$d, pzn=%3$s, ean=%4$s, articleIdentificationNumber=%5$s]",
					RECORD_TYPE,
					demandingCounterUnit,
					StringUtils.defaultString(pzn, ""),
					StringUtils.defaultString(ean, ""),
					StringUtils.defaultString(articleIdentificationNumber, ""));
			return sb.toString();
		}
		finally
		{
			out.close();
		}
	}
}
