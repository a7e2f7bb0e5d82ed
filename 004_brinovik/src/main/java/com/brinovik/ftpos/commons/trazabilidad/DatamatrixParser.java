package com.brinovik.ftpos.commons.trazabilidad;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Parses a chain of fields, each starting with a two-digit application id. Fixed-length fields run
 * straight into the next id. Variable fields end at a separator or at the end of the text.
 */
public class DatamatrixParser {

	private final Logger logger = Logger.getLogger(getClass());
	
	public DatosTrazabilidad parseDataMatrix(String rawDataMatrix) {
		DatosTrazabilidad data = new DatosTrazabilidad();
		rawDataMatrix = removeEndSeparator(rawDataMatrix);
		boolean parseOk = true;
		// A leading char 232 is dropped. In that case, a bad first id is logged at ERROR instead
		// of DEBUG.
		if(rawDataMatrix.startsWith(Character.valueOf((char) 232).toString()))
			parseOk = parse(rawDataMatrix.substring(1), data, Level.ERROR);
		else
			parseOk = parse(rawDataMatrix, data, Level.DEBUG);
		
		// Returns null when no valid data was found, even if parsing succeeded. Valid data with
		// parse errors is still returned, and a warning is shown.
		if(!data.isValid()) {
			data = null;
			logger.debug("No se encontraron datos de trazabilidad en: " 
				+ rawDataMatrix);
		} else if(!parseOk) {
			NotifierDialog.notify("@@TraceabilityData", 
				"@@ThereWereErrorsInReadingTheTraceabilityCodeVerifyVisually",
				NotificationType.WARN);
			
			logger.error("Hubo errores parseando datos de trazabilidad en: " 
				+ rawDataMatrix);
		}
		
		return data;
	}
	
	/**
	 * Quita el separador del final de la cadena, si lo hay
	 * 
	 * @param rawDataMatrix
	 * @return
	 */
	private String removeEndSeparator(String rawDataMatrix) {
		// Removes at most one trailing separator: the first entry of SEPARATORS that matches.
		for(String sep : DatosTrazabilidad.SEPARATORS)
			if(rawDataMatrix.endsWith(sep)) {
				int sepPos = rawDataMatrix.lastIndexOf(sep);
				return rawDataMatrix.substring(0, sepPos);
			}
		return rawDataMatrix;
	}

	/**
	 * Lee el id de aplicación del comienzo de la cadena y parsea el resto
	 * 
	 * @param buffer
	 * @param data
	 * @param loggingLevelOnError
	 * @return
	 */
	private boolean parse(String buffer, DatosTrazabilidad data, Level loggingLevelOnError) {
		if(buffer == null || buffer.isEmpty()) {
			logger.error("Se recibió un buffer vacío.");
			return false;
		}
		logger.debug("Se parseará la cadena " + buffer);
		// The id is the first two characters as a number. For example, "01" gives 1 and "17" gives
		// 17.
		Integer appId = getAppId(buffer, loggingLevelOnError);
		if(appId == null)
			return false;
		if(!DatosTrazabilidad.APP_IDS.contains(appId)) {
			logger.log(loggingLevelOnError, "El número " + appId 
				+ " no corresponde a ningún identificador de aplicación. " + buffer);
			return false;
		}
		
		// trunco el prefijo con el appId y parseo
		String subBuffer = buffer.substring(2);
		return parse(appId, subBuffer, data);
	}

	private Integer getAppId(String buffer, Level loggingLevelOnError) {
		try {
			StringBuffer sb = new StringBuffer();
			if(buffer.length() < 2)
				return null;
			sb.append(buffer.substring(0, 2));
			return Integer.parseInt(sb.toString());
		} catch (NumberFormatException e) {
			logger.log(loggingLevelOnError, "No se encontró un id de aplicación válido: " + buffer);
			return null;
		}
	}

	/**
	 * Corta la cadena en el primer separador que tenga y parsea el dato del appId;
	 * lo que sigue al separador se parsea a continuación
	 * 
	 * @param appId
	 * @param buffer contiene los datos sin el indicador de appId
	 * @param data
	 * @return
	 */
	private boolean parse(int appId, String buffer, DatosTrazabilidad data) {
		String text = buffer;
		String moreData = null;
		// Uses the first entry of SEPARATORS found anywhere in the text, not necessarily the one
		// that occurs earliest.
		for(String sep : DatosTrazabilidad.SEPARATORS)
			if(buffer.contains(sep)) {
				int sepPosition = buffer.indexOf(sep);
				text = buffer.substring(0, sepPosition);
				moreData = buffer.substring(sepPosition+sep.length());
				break;
			}
		boolean result = false;
		
		// An id listed in APP_IDS but with no case here leaves the result false.
		switch(appId) {
			case 1: result = parseGtin(text, data); break;						// GTIN
			case 10: result = parseLote(text, data); break;						// LOTE
			case 11: result = parseElaboracion(text, data); break;				// FECHA DE ELABORACION
			case 17: result = parseVencimiento(text, data); break;				// FECHA DE VENCIMIENTO
			case 21: result = parseNroSerie(text, data); break; 				// NRO DE SERIE
			case 41: result = parseGtinOld(text, data); break;					// GTIN (formato anterior)
			default:	;
		}
		
		// Text after the separator is parsed only if this field succeeded, and its errors are
		// always logged at ERROR.
		if(moreData != null)
			if(result)
				return parse(moreData, data, Level.ERROR);
			else 
				return false;
		
		return result;
	}

	private boolean parseGtin(String buffer, DatosTrazabilidad data) {
		// Example: "01" + "07791234567890" + "17261231" gives GTIN "07791234567890", then the
		// expiry field is parsed.
		final int len = 14;
		if(buffer.length() < len)
			return false;
		
		data.gtin = buffer.substring(0, len);
		logger.debug("GTIN: " + data.gtin);
	
		if(buffer.length() > len) {
			return parse(buffer.substring(len), data, Level.ERROR);
		}
		return true;
	}
	
	/**
	 *  GTIN con prefijo 41: tras el "4" viene un GTIN de 13 o de 14 dígitos
	 *  
	 * @param buffer
	 * @param data
	 * @return
	 */
	private boolean parseGtinOld(String buffer, DatosTrazabilidad data) {
		// Expects "41", then "4", then the GTIN.
		if(!buffer.startsWith("4")) {
			logger.error("Vino un código 41 sin 4 a continuación");
			return false;
		}
		buffer = buffer.substring(1);

		// si después de 13 dígitos no viene un appId válido, se prueba con 14
		int len = 13;
		// Needs at least 13 characters after the "4". If neither 13 nor 14 is followed by a known
		// id, 14 digits are used anyway.
		String nextData = buffer.substring(len);
		Integer appId = getAppId(nextData, Level.ERROR);
		if(buffer.length() > len && !DatosTrazabilidad.APP_IDS.contains(appId)) {
			len = 14;
			nextData = buffer.substring(len);
			appId = getAppId(nextData, Level.ERROR);
			if(!DatosTrazabilidad.APP_IDS.contains(appId)) {
				logger.error("No vino un id de aplidcación válido luego del GTIN: " + buffer);
			}
		}

		data.gtin = buffer.substring(0, len);
		logger.debug("GTIN: " + data.gtin);
	
		// A single character left after the GTIN is ignored.
		if(buffer.length() > len+1) {
			return parse(nextData, data, Level.ERROR);
		}
		return true;
	}

	private boolean parseElaboracion(String buffer, DatosTrazabilidad data) {
		int len = 6;
		if(buffer.length() < len)
			return false;

		String fecha = buffer.substring(0, len);
		try {
			Calendar date = GregorianCalendar.getInstance();
			date.setTime(DatosTrazabilidad.fechaFormat.parse(fecha));
			data.elaboracion = date;
			// si vino en 00 como día, lo cambiamos al último de ese mes
			if(fecha.substring(4).equals("00")) {
				int year = 2000 + Integer.parseInt(fecha.substring(0, 2));               // yy -> yyyy
				int month = Integer.parseInt(fecha.substring(2, 4));             // en Calendar es el mes siguiente (empieza en 0)
				data.elaboracion = new GregorianCalendar(year, month, 0); // día 0 del mes siguiente = último día del mes
			}
			logger.debug("ELABORACION: " + DatosTrazabilidad.fechaFormatShow.format(data.elaboracion.getTime()));
		} catch (ParseException e) {
			logger.error("No se pudo parsear la fecha de elaboracion. Verifique que tenga el formato yyMMdd. " + fecha);
			return false;
		}
		
		if(buffer.length() > len)
			return parse(buffer.substring(len), data, Level.ERROR);
		return true;
	}

	private boolean parseVencimiento(String buffer, DatosTrazabilidad data) {
		int len = 6;
		if(buffer.length() < len)
			return false;

		String fecha = buffer.substring(0, len);
		try {
			Calendar date = GregorianCalendar.getInstance();
			date.setTime(DatosTrazabilidad.fechaFormat.parse(fecha));
			data.vencimiento = date;
			// si vino en 00 como día, lo cambiamos al último de ese mes
			if(fecha.substring(4).equals("00")) {
				int year = 2000 + Integer.parseInt(fecha.substring(0, 2));               // yy -> yyyy
				int month = Integer.parseInt(fecha.substring(2, 4));             // en Calendar es el mes siguiente (empieza en 0)
				data.vencimiento = new GregorianCalendar(year, month, 0); // día 0 del mes siguiente = último día del mes
			}
			logger.debug("VENCIMIENTO: " + DatosTrazabilidad.fechaFormatShow.format(data.vencimiento.getTime()));
		} catch (ParseException e) {
			logger.error("No se pudo parsear la fecha de vencimiento. Verifique que tenga el formato yyMMdd. " + fecha);
			return false;
		}
		
		if(buffer.length() > len)
			return parse(buffer.substring(len), data, Level.ERROR);
		return true;
	}
	
	/**
	 * Si la cadena supera la longitud máxima, se asume que no hubo separador:
	 * se toma el número de serie hasta esa longitud y se parsea el resto
	 * 
	 * @param buffer
	 * @param data
	 * @return
	 */
	private boolean parseNroSerie(String buffer, DatosTrazabilidad data) {
		// Example: a 23-character text keeps the first 20 characters as the serial and parses the
		// last 3 as the next field.
		int maxLen = 20;
		if(buffer.length() > maxLen) {
			data.serie = buffer.substring(0, maxLen);
			logger.debug("SERIE: " + data.serie);
			logger.warn("No se encontró separador, se asume que el número de serie tiene "
				+ "la longitud máxima de " + maxLen + " caracteres: " + data.serie);
			return parse(buffer.substring(maxLen), data, Level.ERROR);
		}
		data.serie = buffer;
		logger.debug("SERIE: " + data.serie);
		return true;
	}
	
	private boolean parseLote(String buffer, DatosTrazabilidad data) {
		// The lot takes everything up to the separator. Lots longer than 10 characters are kept
		// and only logged.
		data.lote = buffer;
		int maxLen = 10;
		if(buffer.length() > maxLen)
			logger.warn("Se recibió un número de lote de más de " + maxLen + " caracteres: " 
				+ data.lote);
		logger.debug("LOTE: " + data.lote);
		return true;
	}

}
