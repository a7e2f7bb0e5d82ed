/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call.
 */
package com.taliter.fiscal.device.hasar;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import com.taliter.fiscal.device.FiscalPacket;

/**
 * The typed field accessors, written on the text ones that a subclass supplies. Numbers are kept
 * as decimal text, dates as yyMMdd and times as HHmmss. A field that is not set reads as 0 by the
 * number getters and as null by the date getters.
 */
public abstract class AbstractFiscalPacket implements FiscalPacket {

	/** Counts the fields set from field 1 on, up to the first one that is not. */
	@Override
	public int getSize() {
		int size = 1;
		while (getString(size) != null) {
			size++;
		}
		return size;
	}

	@Override
	public void clear() {
		for (int field = getSize() - 1; field > 0; field--) {
			setString(field, null);
		}
	}

	@Override
	public void setByte(int field, int value) {
		setString(field, String.valueOf((char) value));
	}

	@Override
	public int getInt(int field) {
		String value = text(field);
		return value == null ? 0 : Integer.parseInt(value);
	}

	@Override
	public void setInt(int field, int value) {
		setString(field, Integer.toString(value));
	}

	@Override
	public long getLong(int field) {
		String value = text(field);
		return value == null ? 0L : Long.parseLong(value);
	}

	@Override
	public BigDecimal getBigDecimal(int field) {
		String value = text(field);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value);
	}

	@Override
	public void setDate(int field, Calendar date) {
		setDate(field, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public Date getDate(int field) {
		Calendar date = getDate(field, Calendar.getInstance());
		return date == null ? null : date.getTime();
	}

	@Override
	public Calendar getDate(int field, Calendar calendar) {
		if (text(field) == null) {
			return null;
		}
		calendar.clear();
		calendar.set(getDateYear(field), getDateMonth(field) - 1, getDateDay(field));
		return calendar;
	}

	@Override
	public Calendar getDateAndTime(int dateField, int timeField, Calendar calendar) {
		if (getDate(dateField, calendar) == null || text(timeField) == null) {
			return null;
		}
		calendar.set(Calendar.HOUR_OF_DAY, getTimeHour(timeField));
		calendar.set(Calendar.MINUTE, getTimeMinute(timeField));
		calendar.set(Calendar.SECOND, getTimeSecond(timeField));
		return calendar;
	}

	@Override
	public Date getDateAndTime(int dateField, int timeField) {
		Calendar dateAndTime = getDateAndTime(dateField, timeField, Calendar.getInstance());
		return dateAndTime == null ? null : dateAndTime.getTime();
	}

	/** The field's trimmed text, or null when it is not set or blank. */
	private String text(int field) {
		String value = getString(field);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}
}
