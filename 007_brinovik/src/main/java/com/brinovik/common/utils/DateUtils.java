package com.brinovik.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

public class DateUtils {
	
	private static Logger logger = Logger.getLogger(DateUtils.class);
	
	public static final String DAY_MONTH_YEAR_HYPHEN = "dd-MM-yyyy";
	public static final String YEAR_MONTH_DAY_HYPHEN = "yyyy-MM-dd";
	public static final String DAY_MONTH_YEAR_SLASH = "dd/MM/yyyy";
	public static final String DAY_MONTH_YEAR = "ddMMyyyy";
	public static final String YEAR_MONTH_DAY = "yyyyMMdd";
	public static final String PG_DEFAULT_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String FULL_DATE_PATTERN_WITH_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	/**
	 * The offset in this pattern and in FULL_DATE_PATTERN_WITH_MILLISECONDS_G is quoted text. It
	 * is written and matched literally, and the clock fields follow the formatter's time zone, not
	 * that offset.
	 */
	public static final String FULL_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'-0300'";
	/**
	 * 'Z' is also literal text. Only getFullDatePatternWithZFormattedStringFromCalendar pairs it
	 * with the GMT zone it implies.
	 */
	public static final String FULL_DATE_PATTERN_WITH_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String FULL_DATE_PATTERN_WITH_MILLISECONDS_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static final String FULL_DATE_PATTERN_WITH_MILLISECONDS_G = "yyyy-MM-dd'T'HH:mm:ss.SSS'-0300'";
	/**
	 * uuuu is the year only for java.time's DateTimeFormatter. In SimpleDateFormat the letter u
	 * means the day-of-week number.
	 */
	public static final String CERTIFICATE_DATE_PATTERN = "MMM dd HH:mm:ss uuuu 'GMT'";
	public static final String FORMATO_FECHA_HORA = "dd/MM/yyyy HH:mm:ss";
	
	/**
	 * Same text as DAY_MONTH_YEAR_SLASH. defaultDateFormat builds on it.
	 */
	public static String stringDateFormat() {
		return "dd/MM/yyyy";
	}

	/**
	 * Retorna la instancia default de DateFormat (dd/MM/yyyy)
	 * @return
	 */
	public static DateFormat defaultDateFormat(){
		// SimpleDateFormat is not thread-safe and formatDate changes its time zone, so every call
		// builds a new instance.
		return new SimpleDateFormat(stringDateFormat());
	}

	public static String getDateAsString(Date date) {
		// %1$ points every field at the first argument, so one Date fills day, month name and
		// year.
		return String.format(new Locale("es", "AR"), "%1$td de %1$tB de %1$tY", date);
	}
	
	public static String getDateAsStringDayNumberMonth(Date date) {
		if (date == null) {
			date = new Date();
		}
		// capitalize upper-cases every space-separated word, which turns "de" into "De". The
		// replace lowers it back. A null date means today.
		return WordUtils.capitalize(String.format(new Locale("es", "ES"), "%1$tA %1$td de %1$tB", date)).replace("De", "de");
	}
	
	public static String getDateAndTimeAsString(Date date) {
		return String.format(new Locale("es", "AR"), "%1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS", date);
	}
	
	public static String getOnlyDateAsString(Date date) {
		return String.format(new Locale("es", "AR"), "%1$td/%1$tm/%1$tY", date);
	}
	
	/**
	 * A parse error is logged and null is returned.
	 */
	@Deprecated
	public static Calendar getCalendarFromString(String fecha, String formato) {
		Calendar fechaCalendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(formato.toString());
		try {
			fechaCalendar.setTime(sdf.parse(fecha));
		} catch (ParseException e) {
			logger.error("Error", e);
			fechaCalendar = null;
		}
		return fechaCalendar;
	}
	
	/**
	 * Devuelve el primer dia del mes indicado con formato MM/yyyy.
	 * Uso de DateUtils.getCalendarFromStringWithFormat
	 * @param mes
	 * @return
	 * @throws ParseException
	 */
	public static Calendar getFirstDayFromMonthWithFormatMonthYearSlash(String mes) throws ParseException {
		// Prefixing "01/" turns MM/yyyy into a full dd/MM/yyyy date. A null month gives "01/",
		// which does not parse.
		String firstDayStr =  new StringBuilder("01/").append(mes != null?mes:"").toString();
		Calendar firstDay =  getCalendarFromStringWithFormat(firstDayStr,"dd/MM/yyyy");
		if (firstDay == null) {
			throw new ParseException(firstDayStr, 0);
		}
		return firstDay;
	}
	
	/**
	 * Devuelve el ultimo segundo del mes indicado con formato MM/yyyy.
	 * Uso de DateUtils.getCalendarFromStringWithFormat
	 * @param mes
	 * @return
	 * @throws ParseException
	 */
	public static Calendar getLastDayFromMonthWithFormatMonthYearSlash(String mes) throws ParseException {
		Calendar firstDay = DateUtils.getFirstDayFromMonthWithFormatMonthYearSlash(mes);
		Calendar lastDay = Calendar.getInstance();
		// One month forward, then one second back, gives 23:59:59.000 of the month's last day, for
		// any month length.
		lastDay.setTime(org.apache.commons.lang.time.DateUtils.addSeconds(org.apache.commons.lang.time.DateUtils.addMonths(firstDay.getTime(), 1), -1));
		return lastDay;
	}
	
	/**
	 * 
	 * Devuelve el ultimo dia del mes anterior a la fecha.
	 * @param fecha
	 * @return
	 */
	public static int getLastDayOfPreviousMonth(Calendar fecha) {
		// Works on a clone so the caller's calendar is untouched. Subtracting a month clamps the
		// day, so March 31 becomes the end of February, still the month being measured.
		Calendar fechaAnterior = (Calendar)fecha.clone();
		fechaAnterior.add(Calendar.MONTH, -1);
		return fechaAnterior.getActualMaximum(Calendar.DATE);
	}
	
	/**
	 * Convierte una fecha {@link STRING} en {@link CALENDAR} con formato especificado.
	 * @param fecha
	 * @param formato
	 * @return
	 */
	public static Calendar getCalendarFromStringWithFormat(String fecha, String formato) {
		// Null or empty input returns null without parsing.
		Calendar fechaCalendar = null;
		if(fecha!=null && !fecha.isEmpty()){
			try{
				// On a ParseException the error is logged and null is returned.
				fechaCalendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat(formato.toString());
				// The parser is lenient by default, so out-of-range fields roll over (day 32 moves
				// into the next month). Text after a successful match is ignored.
				fechaCalendar.setTime(sdf.parse(fecha));
			}catch (ParseException e) {
				logger.error("Error", e);
				fechaCalendar = null;
			}
		}
		return fechaCalendar;
	}
	
	/**
	 * Convierte una fecha {@link STRING} en {@link CALENDAR} con patron AAAA-MM-DDTHH:mm:ss-0300
	 * @param date
	 * @return
	 */
	public static Calendar getCalendarFromFullDatePatternFormattedString(String date) {
		return getCalendarFromStringWithFormat(date,FULL_DATE_PATTERN);
	}
	
	/**
	 * Convierte una fecha {@link STRING} en {@link CALENDAR} con patron dd/MM/YYYY
	 * @param date
	 * @return
	 */
	public static Calendar getCalendarFromDayMonthYearSlashFormattedString(String date) {
		return getCalendarFromStringWithFormat(date, DAY_MONTH_YEAR_SLASH);
	}
	
	/**
	 * Convierte una fecha {@link STRING} en {@link CALENDAR} con patron YYYY-MM-dd
	 * @param date
	 * @return
	 */
	public static Calendar getCalendarFromYeaMonthDaySlashFormattedString(String date) {
		return getCalendarFromStringWithFormat(date, YEAR_MONTH_DAY_HYPHEN);
	}
	
	/**
	 * Convierte una fecha {@link CALENDAR} en {@link STRING} con patron AAAA-MM-DDTHH:mm:ss-0300
	 * @param date
	 * @return
	 */
	public static String getFullDatePatternFormattedStringFromCalendar(Calendar date) {
		return getFormattedStringFromCalendar(date, FULL_DATE_PATTERN);
	}
	
	/**
	 * Convierte una fecha {@link CALENDAR} en {@link STRING} con patron AAAA-MM-DDTHH:mm:ssZ en zona horaria GMT
	 * @param date
	 * @return
	 */
	public static String getFullDatePatternWithZFormattedStringFromCalendar(Calendar date) {
		return getFormattedStringFromCalendar(date, FULL_DATE_PATTERN_WITH_Z, TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Convierte una fecha {@link CALENDAR} en {@link STRING} con patron especificado.
	 * @param date
	 * @return
	 */
	public static String getFormattedStringFromCalendar(Calendar date, String datePattern) {
		// A null zone leaves the formatter on the JVM default time zone.
		return getFormattedStringFromCalendar(date, datePattern,null);
	}
	
	/**
	 * Convierte una fecha {@link CALENDAR} en {@link STRING} con patron y zonahoraria especificada.
	 * @param date
	 * @return
	 */
	public static String getFormattedStringFromCalendar(Calendar date, String datePattern, TimeZone timeZone) {
		String fechaString = null;
		if (date != null) {
			try {
				// An invalid pattern throws here. It is logged and the method returns null, the
				// same as for a null date.
				DateFormat df = new SimpleDateFormat(datePattern);
				if(timeZone != null){
					df.setTimeZone(timeZone);
				}
				fechaString = df.format(date.getTime());
			} catch (Exception e) {
				logger.error("Error al formatear una fecha", e);
			}
		}
		return fechaString;
	}
	
	/**
	 * Convierte una fecha {@link CALENDAR} en {@link STRING} con patron dd/MM/YYYY
	 * @param fecha
	 * @return
	 */
	public static String getDayMonthYearSlashFormattedStringFromCalendar(Calendar fecha) {
		String fechaString = null;
		if (fecha != null) {
			// Uses the JVM default zone, not the calendar's own zone as formatDate does.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			fechaString = df.format(fecha.getTime());
		}
		return fechaString;
	}
	
	/**
	 * Compara dos objetos {@link Calendar} para saber si corresponden al mismo instante o si ambos son nulos.
	 * 
	 * @param cal1 El objeto  {@link Calendar} a comparar.
	 * @param cal2 El objeto  {@link Calendar} a comparar.
	 * @return true si ambos son nulos o si representan el mismo instante. false en caso contrario.
	 */
	public static boolean bothNullOrEquals(Calendar cal1, Calendar cal2) {
		// compareTo compares only the millisecond instant, so equal instants in different zones
		// count as equal.
		if ((cal1 == null && cal2 == null) || (cal1 != null && cal2 != null && cal1.compareTo(cal2) == 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Transforma dos {@link java.util.Date} a {@link String} con el patrón especificado y luego retorna el resultado de compararlos.
	 * @param date1
	 * @param date2
	 * @param pattern
	 * @return
	 * @throws ParseException
	 */
	public static int compareDateInDifferentFormats(Date date1, Date date2, String pattern) throws ParseException{
		// Formatting and re-parsing drops every field the pattern lacks. With yyyy-MM-dd, two
		// times on the same day compare as 0.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String textDate1 = sdf.format(date1);
		String textDate2 = sdf.format(date2);
		
		Calendar c1 = Calendar.getInstance();
		c1.setTime(sdf.parse(textDate1));
		Calendar c2 = Calendar.getInstance();
		c2.setTime(sdf.parse(textDate2));
		
		return c1.compareTo(c2);
	}
	
	public static Calendar getCurrentDateIfNull(Calendar date){
		if(date==null){
			// The current time in the default zone and locale.
			return new GregorianCalendar();
		}
		return date;
	}

	/**
     * Checks if two calendars represent the same day ignoring time.
     * @param cal1  the first calendar, not altered, not null
     * @param cal2  the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
    	 return isSameDay(cal1, cal2, true);
    }
    
    /**
     * Checks if two calendars represent the same day ignoring time.
     * @param cal1  the first calendar, not altered
     * @param cal2  the second calendar, not altered
     * @param dateRequired if false, two null calendars are the same day and a single null one is not
     * @return true if they represent the same day
     * @throws IllegalArgumentException if dates are required and either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2, boolean dateRequired) {
    	if(dateRequired){
    		if (cal1 == null || cal2 == null) {
                 throw new IllegalArgumentException("The dates must not be null");
             }
    	}else{
    		if (cal1 == null && cal2 == null) {
                 return true;
        	} else if (cal1 == null || cal2 == null){
        		return false;
        	}
    	}
        // Fields are read in each calendar's own zone, so one instant held in two zones can fall
        // on different days.
        if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    
    /**
     * Checks if two calendars represent the same month ignoring time.
     * @param cal1  the first calendar, not altered, not null
     * @param cal2  the second calendar, not altered, not null
     * @return true if they represent the same month
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        
        // As with isSameDay, each calendar's own zone decides its month.
        if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }
    
    /**
     *  Retorna la distancia en meses entre dos fechas especificas. Estrictamente, uso a = {0,1,2,3,...,11} como fecha inicial y b = {0,1,2,3,...,11} como fecha final.
     *	Los meses son tomados enteros sin considerar días, horarios, etc. Entonces si se pasa 2012-01 como fechaDesde y 2012-12 como fechaHasta entonces la función devuelve 12.
     * @param fechaDesde
     * @param fechaHasta
     * @return
     */
    public static long calcularDistanciaEnMeses(Calendar fechaDesde, Calendar fechaHasta) {
		// The count includes both ends and ignores days. Month 0 to month 11 of one year gives
		// 12*0 + 11 - 0 + 1 = 12, and the same month gives 1. fechaHasta one month before
		// fechaDesde gives 0.
		return 12*(fechaHasta.get(Calendar.YEAR)-fechaDesde.get(Calendar.YEAR)) + fechaHasta.get(Calendar.MONTH) - fechaDesde.get(Calendar.MONTH) + 1;
	}
    
    /**
     * La difrencia de dias entre 01/01/2012 and 02/01/2012 es 2 (dos dias).
     * La difrencia de dias entre 01/12/2011 and 31/01/2012 es 62.
     * La difrencia de dias entre 01/01/2012 and 01/01/2012 es 1 (un dia).
     * @param fechaDesde
     * @param fechaHasta
     * @return
     */
    public static long calcularDistanciaEnDias(Calendar fechaDesde, Calendar fechaHasta) {
    	//Se le suma uno porque se cuenta el dia de la fechaDesde mas los dias que hubo de diferencia desde el inicio hasta la fechaHasta.
    	long distanciaDias = ChronoUnit.DAYS.between(fechaDesde.toInstant(), fechaHasta.toInstant()) + 1;
    	// DAYS.between counts whole 24-hour spans between instants and drops the rest, so the time
    	// of day matters. From 10:00 to 09:00 the next day gives 0 + 1 = 1.
    	return distanciaDias;
    }
    
    /**
     * Fuerza a las {@link Calendar} al fin de dia sin modificar los datos originales del objeto pasado.
     * 
     * @param date el objetos a forzar al fin de dia
     * @return el objeto con el fin de dia
     */
    public static Calendar atEndOfDay(Calendar date) {
        Calendar endOfDayDate = null;
        if(date!=null){
        	// Works on a clone, so the argument and its zone are kept as they were.
        	endOfDayDate = (Calendar)date.clone();
        	  endOfDayDate.set(Calendar.HOUR_OF_DAY, 23);
              endOfDayDate.set(Calendar.MINUTE, 59);
              endOfDayDate.set(Calendar.SECOND, 59);
              // 999 ms makes the result the last millisecond of the day, usable as an inclusive
              // upper bound.
              endOfDayDate.set(Calendar.MILLISECOND, 999);
        }
        return endOfDayDate;
    }
    

    /**
     * Fuerza a las {@link Calendar} al inicio de dia sin modificar los datos originales del objeto pasado.
     * 
     * @param date el objetos a forzar al inicio de dia
     * @return el objeto con el inicio de dia
     */
    public static Calendar atStartOfDay(Calendar date) {
        if(date==null){
        	return null;
        }
        // Truncating to DATE gives 00:00:00.000 in the calendar's own zone. The clone leaves the
        // argument unchanged.
        return org.apache.commons.lang.time.DateUtils.truncate((Calendar)date.clone(),Calendar.DATE);
    }
    
    /**
     * Formatea la fecha del objeto {@link Calendar} con la instancia de {@link DateFormat} especificada.
     * Si no se especifica {@link DateFormat} se utiliza {@link this#defaultDateFormat()}
     * 
     * @see this#formatDate(Calendar)
     * @param calendar
     * @param dateFormat
     * @return
     */
    public static String formatDate(Calendar calendar, DateFormat dateFormat) {
    	DateFormat formatter = dateFormat != null ? dateFormat : defaultDateFormat();
        // Formatting in the calendar's zone makes the text match calendar.get. A passed-in
        // DateFormat keeps this zone afterwards.
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }
    
    /**
     * Formatea la fecha del objeto {@link Calendar} usando el formato de texto por defecto.
     * @see this#defaultDateFormat()
     * @param calendar
     * @return
     */
    public static String formatDate(Calendar calendar) {
    	return formatDate(calendar,null);
    }
    
    /**
     * 
     *
     * @param calendar Método que formatea la fecha y hora contenida en un objeto Calendar devolviendo un texto
     * @return
     */
    
    public static String formatDateTime(Calendar calendar)
    {
    	SimpleDateFormat formatter = new SimpleDateFormat(FORMATO_FECHA_HORA);
        // The calendar's own zone is used, so the text matches its fields.
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }
    
    
    /**
     * A partir de un calendario determina si la hora,minutos son iguales a cero
     * @param calendar
     * @return
     */
    public static boolean hasTimeZero(Calendar calendar){
    	// Seconds and milliseconds are ignored, so 00:00:30 counts as zero time.
    	int hour =  calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if(hour == 0 && minute == 0){
			return true;
		}
		return false;
    }
    
    public static Calendar setMillisecondsToStarDay (Calendar calendar){
    	Calendar startOfDayDate = null; 
    	// Only a calendar at 00:00 is copied and cleared. Any other time returns the same
    	// instance, not a copy.
    	if(hasTimeZero(calendar)){
    		startOfDayDate = (Calendar)calendar.clone();
    		startOfDayDate.set(Calendar.HOUR_OF_DAY, 0);
    		startOfDayDate.set(Calendar.MINUTE, 0);
    		startOfDayDate.set(Calendar.SECOND, 0);
    		startOfDayDate.set(Calendar.MILLISECOND, 0);
    	}
    	return (startOfDayDate!=null) ? startOfDayDate : calendar;
    }
    
    public static Calendar setMillisecondsToEndDay (Calendar calendar){
    	Calendar endOfDayDate = null; 
    	// A calendar at 00:00 becomes 23:59:59.999 of the same day. Any other time returns the
    	// same instance unchanged.
    	if(hasTimeZero(calendar)){
    		endOfDayDate = (Calendar)calendar.clone();
    		endOfDayDate.set(Calendar.HOUR_OF_DAY, 23);
    		endOfDayDate.set(Calendar.MINUTE, 59);
    		endOfDayDate.set(Calendar.SECOND, 59);
    		endOfDayDate.set(Calendar.MILLISECOND, 999);
    	}
    	return (endOfDayDate!=null) ? endOfDayDate : calendar;
    }
    
	/**
	 * 
	 * 
	 * @param calendar Si es null devuelve null y en caso contrario utiliza una copia para agregarle los dias
	 * @param days
	 * @return
	 */
	public static Calendar addDays(Calendar calendar, int days) {
		if (calendar == null) {
			return null;
		}
		Calendar newCalendar = (Calendar) calendar.clone();
		// Calendar.add carries over into months and years, and negative days go backwards.
		newCalendar.add(Calendar.DATE, days);
		return newCalendar;
	}
	
	public static Calendar parserDatesCalendar(String input) throws ParseException {
        // find() takes the first match anywhere in the input. Fields must be separated by a single
        // whitespace, and the day may have one or two digits.
        String regex = "(\\b\\w{3}\\s\\d{1,2}\\s\\d{2}:\\d{2}:\\d{2}\\s\\d{4}\\sGMT\\b)";
        
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        
        if (matcher.find()) {
            String dateString = matcher.group(1);
            // Locale.ENGLISH lets the month abbreviations parse whatever the default locale is. z
            // consumes the trailing GMT.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = dateFormat.parse(dateString);
            // Holds the parsed instant, shown in the default zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } else {
            throw new ParseException("Formato de fecha no válido", 0);
        }
    }
	
	public static String formatDateTime(ZonedDateTime zonedDateTime, DateTimeFormatter formatter) {
		if (zonedDateTime == null || formatter == null) {
			throw new IllegalArgumentException("Los parámetros 'zonedDateTime' y 'formatter' no pueden ser nulos.");
		}
		return zonedDateTime.format(formatter);
	}
	
	/**
	 * Obtiene un objeto Calendar a partir del Calendar de entrada y le setea en cero milisegundos.
	 * 
	 * @param date: Calendario de entrada
	 * @return: Calendario con 0 milisegundos
	 */
	public static Calendar getCalendarWithoutMilliseconds(Calendar date) {
		if(date==null) {
			// A null calendar means the current time, so the result is never null.
			date = Calendar.getInstance();
		}
		Calendar cleanCal = (Calendar)date.clone();
		cleanCal.set(Calendar.MILLISECOND, 0);
		return cleanCal;
	}
	
	/*
	 * Devuelve un nuevo calendario, con la suma de <seconds> segundos al parametro 'date' si no es nulo, 
	 * o a la fecha y hora del sistema. El objeto retornado es una copia y el original no es modificado. 
	 */
	public static Calendar addSeconds(Calendar date, int seconds) {
		if(date==null) {
			// A null calendar means the current time. The original is never modified.
			date = Calendar.getInstance();
		}
		Calendar newCal = (Calendar)date.clone();
		newCal.add(Calendar.SECOND, seconds);
		return newCal;
	}
	
	/*
	 * Obtiene un String apto para persistir en BD. Es el mismo formato que utiliza por defecto Postgresql
	 */
	public static String formatPostgreTimestamp(Calendar calendar)
    {
    	DateFormat formatter = new SimpleDateFormat(PG_DEFAULT_TIMESTAMP_PATTERN);
        // Output has no offset, so the stored text carries the calendar's zone only implicitly.
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }
}
