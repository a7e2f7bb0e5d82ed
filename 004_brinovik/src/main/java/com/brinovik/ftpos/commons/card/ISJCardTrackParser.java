package com.brinovik.ftpos.commons.card;

import com.brinovik.ftpos.valores.formaPago.modelo.CardData;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ISJCardTrackParser extends AbstractCardTrackParser {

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
		// Control characters go first. After that, the alternate separators and "%" are deleted,
		// not mapped.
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
	public CardData parse(String sTrackData) {
		logger.info("Datos de la trama Original: " + StringEscapeUtils.escapeJava(sTrackData));
		
		CardData cardData = new CardData();
		sTrackData = replaceSeparators(sTrackData);

		cardData.setInputTrackData(sTrackData);

		if (StringUtils.isBlank(sTrackData)) {
			return null;
		}

		// Stripping after the mapping makes the fixed widths below count only printable
		// characters.
		sTrackData = removeControlCharacterFromTrack(sTrackData);
		// The input must start with "%B504521", then 13 characters, "^", a 30-character name, "^"
		// and 9 characters. Without a match the text comes back without newlines, giving one field
		// and null.
		String sFields =
			sTrackData.replaceAll("%B504521(.{13})\\^(.{30})\\^(.{9}).*","$1\n$2\n$3");

    	logger.info("Datos de la trama parseada: " + StringEscapeUtils.escapeJava(sFields));
		
		//si noi taes los datos de las pistas
		if (sFields == null || StringUtils.isBlank(sFields))
			return null;

		String[] fields = sFields.split("\n");

		if (fields.length < 3) 
			return null;
		
		cardData.setAccountName(fields[1]);
		logger.info("Nombre Afiliado: " + fields[1]);
		// ACA SE CARGA EL NUMERO DE AFILIADO con formato xxx-xx/x
		String account = fields[2].substring(0, fields[2].length() - 3) + "-" + fields[2].substring(fields[2].length() - 3, fields[2].length() - 1) + "/" + fields[2].substring(fields[2].length() - 1);
		cardData.setAccount(account);
		logger.info("Numero de Afiliado: " + fields[2]);

		cardData.setHasTrack1(true);
		cardData.setHasTrack2(true);

		return cardData;
	}
}
