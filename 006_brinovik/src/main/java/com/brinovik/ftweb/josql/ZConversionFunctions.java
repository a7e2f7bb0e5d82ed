package com.brinovik.ftweb.josql;

import java.util.Calendar;
import java.util.Date;

import org.josql.QueryExecutionException;
import org.josql.functions.ConversionFunctions;

public class ZConversionFunctions {

	public static final String DAY_OF_WEEK = "dw";

	/**
	 * This Calendar is reused by every myTimeField call and uses the default time zone. Calendar
	 * is not thread-safe, so an instance must not be shared across threads.
	 */
	private Calendar cal = Calendar.getInstance();
	
	private ConversionFunctions cf = new ConversionFunctions();
	
	private int timeField(Object d, String type) throws QueryExecutionException {
		return cf.timeField(d, type);
	}
	
	/**
	 * The Java Calendar is also used - so these are the limits which the fields can handle:
	 * <ul>
	 * <li>d - DAY_OF_MONTH (1 to 31)
	 * <li>m - MONTH (0 to 11)
	 * <li>y - YEAR (Integer.MIN_VALUE to Integer.MAX_VALUE)
	 * <li>w - WEEK_OF_YEAR (1 to 52)
	 * <li>dw - DAY_OF_WEEK (1 to 7)
	 * <li>h - HOUR (0 to 23)
	 * <li>mi - MINUTE (0 to 59)
	 * <li>s - SECOND (0 to 59)
	 * </ul>
	 * @param d
	 * @return
	 * @throws QueryExecutionException
	 */
	public int day(Object d) throws QueryExecutionException {
		return timeField(d, "d");
	}
	
	public int month(Object d) throws QueryExecutionException {
		return timeField(d, "m");
	}

	public int year(Object d) throws QueryExecutionException {
		return timeField(d, "y");
	}

	public int week(Object d) throws QueryExecutionException {
		return timeField(d, "w");
	}

	public int dayOfWeek(Object d) throws QueryExecutionException {
		// Computed locally. Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
		return myTimeField(d, DAY_OF_WEEK);
	}

	public int hour(Object d) throws QueryExecutionException {
		return timeField(d, "h");
	}

	public int minute(Object d) throws QueryExecutionException {
		return timeField(d, "mi");
	}

	public int second(Object d) throws QueryExecutionException {
		return timeField(d, "s");
	}
	
	/**
	 * <ul>
	 * <li>dw - DAY_OF_WEEK (1 to 7)
	 * </ul>
	 * 
	 * @param d
	 * @param type
	 * @return
	 * @throws QueryExecutionException
	 */
	public int myTimeField(Object d, String type) throws QueryExecutionException {
		// Accepts a Date or epoch milliseconds as a Long. Integer and other numbers are rejected.
		if (!(d instanceof Date || d instanceof Long)) {
			throw new QueryExecutionException("Value passed in is of type: " + d.getClass().getName() + " only: " + Long.class.getName() + " or: " + Date.class.getName() + " are supported.");
		}
		Date date = null;
		if (d instanceof Long) {
			Long l = (Long) d;
			date = new Date(l.longValue());
		}
		if (d instanceof Date) {
			date = (Date) d;
		}
		cal.setTime(date);
		// The type is matched case-insensitively. Any type other than 'dw' returns -1.
		type = type.toLowerCase();
		if (type.equals(DAY_OF_WEEK)) {
			return cal.get(Calendar.DAY_OF_WEEK);
		}
		return -1;
	}
	
	/**
	 * Convert a Number to an integer value.
	 * 
	 * @param d
	 * @return
	 * @throws QueryExecutionException
	 */
	public int to_int(Object d) throws QueryExecutionException {
		if (!(d instanceof Number)) {
			throw new QueryExecutionException("Value passed in is of type: " + d.getClass().getName() + " only: " + Number.class.getName() + " is supported.");
		}
		Number n = (Number) d;
		// intValue truncates decimals and wraps values outside the int range, e.g. 2.9 gives 2.
		return n.intValue();
	}
	
	/**
	 * Convert a Number to a long value.
	 * 
	 * @param d
	 * @return
	 * @throws QueryExecutionException
	 */
	public long to_long(Object d) throws QueryExecutionException {
		if (!(d instanceof Number)) {
			throw new QueryExecutionException("Value passed in is of type: " + d.getClass().getName() + " only: " + Number.class.getName() + " is supported.");
		}
		Number n = (Number) d;
		// Decimals are truncated, e.g. 7.8 gives 7.
		return n.longValue();
	}
	
}
