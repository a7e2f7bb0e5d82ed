package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.apache.commons.lang.StringUtils;

/**
 * Reads a "%B" track 1 with one regex and stores, as the account, the 12 characters after '^' plus
 * one skipped character, then '/', then the next 2, e.g. "000012345678/01".
 */
public class PamiCardTrackParser extends AbstractCardTrackParser {

	@Override
	public CardData parse(String sTrackData) 
	{
		CardData cardData = new CardData();

		sTrackData = replaceSeparators(sTrackData);
		
		cardData.setInputTrackData(sTrackData);

		if (StringUtils.isBlank(sTrackData)) 
			return null;

		String sFields =
		sTrackData.replaceAll("%B(.{16})\\^.(.{12})(.{2}).*","$1\n$2\n$3");
		
		
		//si noi taes los datos de las pistas
		if (sFields == null || StringUtils.isBlank(sFields))
			return null;

		String[] fields = sFields.split("\n");

		if (fields.length < 3) 
			return null;
		
		cardData.setAccount(fields[1] + "/" + fields[2]);
		// Only track 1 is flagged; track 2 is left at its default.
		cardData.setHasTrack1(true);

		return cardData;
	}
}
