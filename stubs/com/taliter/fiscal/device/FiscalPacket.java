/*
 * Stand-in for the Java Fiscal Device API (com.taliter.fiscal), which no package registry serves:
 * only the members the spool's fiscal printer drivers call. A packet is one command or one answer:
 * a command code, the printer and fiscal status words, and numbered text fields (field 1 first).
 */
package com.taliter.fiscal.device;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/** A command sent to a fiscal printer, or the printer's answer to it. */
public interface FiscalPacket {

	int getCommandCode();

	void setCommandCode(int value);

	int getPrinterStatus();

	void setPrinterStatus(int value);

	int getFiscalStatus();

	void setFiscalStatus(int value);

	/** One more than the highest field number set, so field n is present when getSize() > n. */
	int getSize();

	/** Drops every field. */
	void clear();

	/** The field's text, or null when the field is not set. */
	String getString(int field);

	void setString(int field, String value);

	/** Sets the field's text together with a printing style (domain) for it. */
	void setString(int field, String value, int domain);

	int getStringStyle(int field);

	/** Sets the field to the single character whose code is value. */
	void setByte(int field, int value);

	int getInt(int field);

	void setInt(int field, int value);

	long getLong(int field);

	BigDecimal getBigDecimal(int field);

	void setDate(int field, int year, int month, int day);

	void setDate(int field, Calendar date);

	int getDateYear(int field);

	int getDateMonth(int field);

	int getDateDay(int field);

	/** The field's date, or null when the field is not set. */
	Date getDate(int field);

	/** The field's date set into calendar, or null when the field is not set. */
	Calendar getDate(int field, Calendar calendar);

	/** The date of dateField and the time of timeField set into calendar, or null when either is not set. */
	Calendar getDateAndTime(int dateField, int timeField, Calendar calendar);

	/** The date of dateField at the time of timeField, or null when either is not set. */
	Date getDateAndTime(int dateField, int timeField);

	void setTime(int field, int hour, int minute, int second);

	int getTimeHour(int field);

	int getTimeMinute(int field);

	int getTimeSecond(int field);
}
