/*
 * Pulls name, first-name field, expiry and account out of a swipe with one regex that rewrites the
 * string into five newline-separated groups. If the pattern does not match, replaceAll returns the
 * input unchanged, which fails the five-field check unless it already holds four newlines.
 */
package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.apache.commons.lang.StringUtils;

public class OsdeCardTrackParser extends AbstractCardTrackParser {

	
	
	@Override
	public CardData parse(String sTrackData) 
	{
		CardData cardData = new CardData();

		sTrackData= replaceSeparators(sTrackData);

		cardData.setInputTrackData(sTrackData);

		if (StringUtils.isBlank(sTrackData)) 
			return null;

		String sFields =
			sTrackData.replaceAll("B\\^(.{30})/..(.{3})(.{4})(.{2}).*610531(.{11}).*","$1\n$2\n$3\n$4\n$5");
		//si noi taes los datos de las pistas
		if (sFields == null || StringUtils.isBlank(sFields))
			return null;

		String[] fields = sFields.split("\n");

		if (fields.length < 5)
			return null;

		cardData.setAccountName(fields[0]);
		cardData.setFirstname(fields[1]);
		// The expiry year is taken as the four-character group as is, with no "20" prefix added.
		cardData.setExpYear(fields[2]);
		cardData.setExpMonth(fields[3]);
		cardData.setAccount(fields[4]);

		cardData.setHasTrack1(true);
		cardData.setHasTrack2(true);

		return cardData;
	}
}
