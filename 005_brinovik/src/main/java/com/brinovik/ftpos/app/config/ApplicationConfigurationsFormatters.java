/*
 * Static date, time and number formatting helpers built on shared SimpleDateFormat and
 * DecimalFormat instances. Every method is static synchronized, so all of them lock on the class
 * and no formatter is used from two threads at once; these formatter classes keep mutable state
 * during format and parse. Each method that takes an object returns null for null input instead of
 * throwing.
 */
package com.brinovik.ftpos.app.config;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ApplicationConfigurationsFormatters {
	public static String DATE_FORMAT_PATTERN = "dd/MM/yyyy";
	public static String DATE_TIME_SHORT_FORMAT_PATTERN = "dd/MM HH:mm";

	public static final String TIME_FORMAT_SHORT_PATTERN = "HH:mm";
	public static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
	/**
	 * Built once at class load from the current DATE_FORMAT_PATTERN, giving dd/MM/yyyy HH:mm:ss.
	 * Later assignments to the non-final pattern fields change neither this string nor any
	 * formatter built from them.
	 */
	public static final String DATE_TIME_FORMAT_PATTERN = DATE_FORMAT_PATTERN + " " + TIME_FORMAT_PATTERN;
	public static final String DATE_TIME_FORMAT_MIXED_PATTERN = DATE_FORMAT_PATTERN + " " + TIME_FORMAT_SHORT_PATTERN;
	/**
	 * Shared with formatDate and parseDate, which use it under the class lock.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN);
	private static final DateFormat DATE_TIME_SHORT_FORMAT = new SimpleDateFormat(DATE_TIME_SHORT_FORMAT_PATTERN);
	private static final DateFormat TIME_SHORT_FORMAT = new SimpleDateFormat(TIME_FORMAT_SHORT_PATTERN);
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat(TIME_FORMAT_PATTERN);

	public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN);
	public static final DateFormat DATE_TIME_MIXED_FORMAT = new SimpleDateFormat(DATE_TIME_FORMAT_MIXED_PATTERN);

	public static final String DECIMAL_FORMAT_PATTERN = "#,##0.00";
	public static final String DECIMAL_FORMAT_PATTERN_INTEGER = "#,##0";
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat(DECIMAL_FORMAT_PATTERN);
	private static final DecimalFormat DECIMAL_FORMAT_INTEGER = new DecimalFormat(DECIMAL_FORMAT_PATTERN_INTEGER);

	public static final Locale LOCALE = new Locale("es", "AR");

	static {
		// Makes any parse through the two decimal formatters return BigDecimal rather than Long or
		// Double, so every decimal digit is kept.
		DECIMAL_FORMAT.setParseBigDecimal(true);
		DECIMAL_FORMAT_INTEGER.setParseBigDecimal(true);
	}

	public static synchronized String formatDecimal(Number number) {
		if (number == null) {
			return null;
		}

		return DECIMAL_FORMAT.format(number);
	}

	/**
	 * Rounds half-even to whole units, so 2.5 gives 2 and 3.5 gives 4. Grouping and separator
	 * symbols come from the default locale.
	 */
	public static synchronized String formatInteger(Number number) {
		if (number == null) {
			return null;
		}

		return DECIMAL_FORMAT_INTEGER.format(number);
	}

	/**
	 * An int cannot be null, so no check is needed; the value widens to the format(long) overload.
	 */
	public static synchronized String formatInteger(int number) {
		return DECIMAL_FORMAT_INTEGER.format(number);
	}

	public static synchronized String formatDate(Calendar date) {
		if (date == null) {
			return null;
		}

		return DATE_FORMAT.format(date.getTime());
	}

	public static synchronized String formatDate(Date date) {
		if (date == null) {
			return null;
		}

		return DATE_FORMAT.format(date);
	}

	/**
	 * Parsing is lenient by default, so an out-of-range day rolls into the next month, and text
	 * after a matched date is ignored. Text whose start does not match throws ParseException.
	 */
	public static synchronized Date parseDate(String date) throws ParseException {
		if (date == null) {
			return null;
		}

		return DATE_FORMAT.parse(date);
	}

	/**
	 * The pattern carries no year. The Calendar is reduced to its instant with getTime, so the
	 * result is rendered in the formatter's default time zone, not the Calendar's own zone.
	 */
	public static synchronized String formatDateTimeShort(Calendar date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_SHORT_FORMAT.format(date.getTime());
	}

	public static synchronized String formatDateTimeShort(Date date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_SHORT_FORMAT.format(date);
	}

	public static synchronized String formatTimeShort(Calendar date) {
		if (date == null) {
			return null;
		}

		return TIME_SHORT_FORMAT.format(date.getTime());
	}

	public static synchronized String formatTimeShort(Date date) {
		if (date == null) {
			return null;
		}

		return TIME_SHORT_FORMAT.format(date);
	}

	public static synchronized String formatTime(Calendar date) {
		if (date == null) {
			return null;
		}

		return TIME_FORMAT.format(date.getTime());
	}

	public static synchronized String formatTime(Date date) {
		if (date == null) {
			return null;
		}

		return TIME_FORMAT.format(date);
	}

	public static synchronized String formatDateTime(Calendar date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_FORMAT.format(date.getTime());
	}

	public static synchronized String formatDateTime(Date date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_FORMAT.format(date);
	}
	
	public static synchronized String formatDateTimeMixed(Calendar date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_MIXED_FORMAT.format(date.getTime());
	}

	public static synchronized String formatDateTimeMixed(Date date) {
		if (date == null) {
			return null;
		}

		return DATE_TIME_MIXED_FORMAT.format(date);
	}
}
