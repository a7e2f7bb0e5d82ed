package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IssnCardTrackParser extends AbstractCardTrackParser {
	
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Método que remueve los caracteres de control de un String.
	 * 
	 * 
	 * @param data El String con el valor formatea el retorno.
	 * @return El valor sin caracteres de control.
	 */
	public static String removeControlCharacterFromTrack(String data) {
		// \p{C} removes every Unicode "other" character: control, format, private use and
		// unassigned.
		return data.replaceAll("[\\p{Cc}\\p{C}]", "");
	}
	
	/**
	 * 
	 * Quita caracteres de control y especiales del String.
	 * 
	 * 
	 * @param data Datos a formateados.
	 * @return Valor formateado.
	 */
	private static String removeSpecialCharacterFromTrack(String data) {
		return removeControlCharacterFromTrack(data).replace("%", "")
				.replace("&", "")
				.replace("¡", "")
				.replace("ñ", "")
				.replace("_", "");
	}
	
	/**
	 * Le da formato correcto a los datos que vienen por track para que puedan utilizarse según el formato solicitado.
	 * 
	 * 
	 * @param data Valor con los datos de la tarjeta sin formatear.
	 * @return Valor formateado.
	 */
	public static String formatTrack(String data) {
		return removeSpecialCharacterFromTrack(data);
	}
	
	
	@Override
	/*
	 * Complete track, without sentinels
	 */
	public CardData parse(String sTrackData) {
		logger.info("Datos de la trama Original: " + StringEscapeUtils.escapeJava(sTrackData));
		
		CardData cardData = new CardData();
		
    	sTrackData = replaceSeparators(sTrackData);
		
		cardData.setInputTrackData(sTrackData);
		
		if (StringUtils.isBlank(sTrackData)) {
			return null;
		}

		// Stripping first makes the fixed widths below count only printable characters.
		sTrackData = removeControlCharacterFromTrack(sTrackData);

		// The widths are 22, 30, 15, 8, 2, 2, 4 and 2, at least 85 characters in all. Shorter
		// input does not match, comes back without newlines and returns null below.
		String sFields =
			sTrackData.replaceAll("(.{22})(.{30})(.{15})(.{8})(.{2})(.{2})(.{4})(.{2}).*", "$1\n$2\n$3\n$4\n$5\n$6\n$7\n$8");

    	logger.info("Datos de la trama parseada: " + StringEscapeUtils.escapeJava(sFields));
		
		//si noi taes los datos de las pistas
		if (sFields == null || StringUtils.isBlank(sFields))
			return null;

		String[] fields = sFields.split("\n");

		// A match always yields eight lines, and fields[7] is read below.
		if (fields.length < 7)
			return null;

		// nombre
		logger.info("Nombre Afiliado: " + fields[1]);
		String name = fields[1];	cardData.setAccountName(name);
		// Numero de afiliado  //fields[2] --> ¿?
		String affiliateNumber = fields[3];	cardData.setAccount(affiliateNumber);
		// Tipo
		String type = fields[4];	cardData.setSurname(type);

		// Vencimiento  //fields[5] --> ¿?
		String expDate = fields[6];															
		// Expiry is YYMM and the year stays two digits, so "2508" gives year "25" and month "08".
		cardData.setExpYear(expDate.substring(0, 2));
		cardData.setExpMonth(expDate.substring(2, 4));
		//Nivel de tarjeta
		String cardVersion = fields[7];	cardData.setVersion(cardVersion);
		
		
		logger.info("Numero de Afiliado: " + fields[3]);

		cardData.setHasTrack1(true);
		cardData.setHasTrack2(true);

		return cardData;
	}
}
