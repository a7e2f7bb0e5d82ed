package com.brinovik.ftpos.json.dto.apipr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase de utilidades para el manejo de fechas.
 * 
 * @see Calendar
 */
public class DateUtils {

	
	private static final Logger logger = LoggerFactory.getLogger(DateUtils.class);
	
	/**
	 * The 'Z' is quoted, so it is a literal letter and no offset is written; the formatters that
	 * use it are set to UTC.
	 */
	public static final String GLOBAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";	
	
	public static final String FULL_DATE_FORMAT_WITH_ANY_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	
	public static final String FULL_DATE_FORMAT_WITH_SIMPLE_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	public static final String FULL_DATE_FORMAT_WITHOUT_TIMEZONE = "yyyy-MM-dd HH:mm:ss.SSS";
	
	public static final String FULL_DATE_FORMAT_WITHOUT_MILLISECONDS = "yyyy-MM-dd HH:mm:ss";
	
	public static final String SIMPLE_DATE_FORMAT_1 = "dd/MM/yyyy";
	
	public static final String SIMPLE_DATE_FORMAT_2 = "yyyy-MM-dd";
	
	/**
	 * Se encarga de obtener un {@link Calendar} como texto en el formato global.
	 *   
	 * @param calendar Fecha pasada como parámetro.
	 * @return Fecha como un {@link String} en el formato {@link #GLOBAL_DATE_FORMAT}
	 */
	
	public static String getCalendarAsStringInGlobalDatePattern(Calendar calendar){
		Date date = calendar.getTime();
		// SimpleDateFormat keeps mutable state, so each call builds its own instance instead of
		// sharing a static one.
		SimpleDateFormat globalDateFormatSdf = new SimpleDateFormat(GLOBAL_DATE_FORMAT);
		globalDateFormatSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return globalDateFormatSdf.format(date);
	}

    /**
     * Returns null on any failure, such as unparseable text, null input or a bad pattern, after
     * logging it. For example, ("25/12/2020", SIMPLE_DATE_FORMAT_1, SIMPLE_DATE_FORMAT_2) gives
     * "2020-12-25".
     */
    public static String formatDate(String inputDate, String inputFormat, String outputFormat){
        try
        {
            SimpleDateFormat originFormat = new SimpleDateFormat(inputFormat);
            SimpleDateFormat newFormat = new SimpleDateFormat(outputFormat);
            Date date = originFormat.parse(inputDate);
            return newFormat.format(date);
        }
        catch(Exception e)
        {
			logger.error("No se pudo parsear la fecha " + inputDate + " al formato " + outputFormat);
            return null;
        }
    }

}
