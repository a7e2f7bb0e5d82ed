package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

public abstract class AbstractCardTrackParser {
	
	
	/**
	 * This method parse the track data of a card
	 * Remember include the sentinels in track strings
	 */
	public abstract CardData parse(String trackData);

	protected String replaceSeparators(String sTrackData) {
		String trackData = sTrackData;
		
		// Mapping runs only when "&" or "¡" is present. Input that already uses "^" and "=" is
		// returned unchanged, and so is null.
		if (sTrackData != null && (sTrackData.contains("&") || sTrackData.contains("¡"))) {
			trackData = 
				trackData.
				replaceAll("\\-", "\\/").
				replaceAll("\\&", "\\^").
				replaceAll("\\_", "\\?").
				replaceAll("\\ñ", "\\;").
				replaceAll("\\¡", "\\=").
				replaceAll("\\-", "\\/");
		}
		
		return trackData;
	}
}
