/*
 * Supplies current-time functions for JoSQL queries: now and hoy return the present instant, date
 * cuts it to midnight, and time keeps the clock time but moves it to 1 January 1970.
 */
package com.brinovik.ftweb.josql;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.time.DateUtils;

public class ZGeneralFunctions {
	
	@Deprecated
	public Date hoy() {
		return GregorianCalendar.getInstance().getTime();
	}
	
	public Date now() {
		return GregorianCalendar.getInstance().getTime();
	}
	
	public Date date() {
		return DateUtils.truncate(GregorianCalendar.getInstance(), Calendar.DATE).getTime();
	}
	
	public Date time() {
		Calendar date = GregorianCalendar.getInstance();
		date.set(1970, Calendar.JANUARY, 1);
		return date.getTime();
	}

}
