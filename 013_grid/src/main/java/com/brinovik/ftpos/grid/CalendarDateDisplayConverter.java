/*
 * Converts between Calendar values in the data model and Date values for the display layer,
 * without producing text. canonicalToDisplayValue unwraps a Calendar into its Date and passes
 * anything else through. displayToCanonicalValue wraps a Date back into a new Calendar. The
 * constructors only choose the DateFormat that getDateFormat exposes; neither conversion method
 * applies it.
 */
package com.brinovik.ftpos.grid;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

public class CalendarDateDisplayConverter implements IDisplayConverter {
	private transient Logger logger = Logger.getLogger(CalendarDisplayConverter.class);

	private DateFormat dateFormat;

	public CalendarDateDisplayConverter(String dateFormat) {
		this.dateFormat = new SimpleDateFormat(dateFormat);
	}
	
	public DateFormat getDateFormat() {
		return dateFormat;
	}
	
	/**
	 * Rejects any Format that is not a DateFormat with InvalidParameterException.
	 */
	public CalendarDateDisplayConverter(Format dateFormat) {
		if (dateFormat instanceof DateFormat) {
			this.dateFormat = (DateFormat)dateFormat;
		}
		else {
			throw new InvalidParameterException("dateFormat parameter not instance of DateFormat");
		}
	}
	
	/**
	 * Uses SimpleDateFormat's default pattern and locale.
	 */
	public CalendarDateDisplayConverter() {
		this.dateFormat = new SimpleDateFormat();
	}
	
	/**
	 * Instantiates the provider through its no-argument constructor. Every failure is rethrown as
	 * InvalidParameterException, including a non-DateFormat result, whose exception the same block
	 * catches. DefaultDateFormatProvider, for example, passes because it returns a DateFormat.
	 */
	public CalendarDateDisplayConverter(Class<? extends FormatProvider> dateTimeFormatPattern) {
		try {
			Format format = dateTimeFormatPattern.newInstance().getFormat();
			if (format instanceof DateFormat) {
				this.dateFormat = (DateFormat)format;
			}
			else {
				throw new InvalidParameterException("dateFormat parameter not instance of DateFormat");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidParameterException("dateFormat parameter not instance of DateFormat");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter#canonicalToDisplayValue(java.lang.Object)
	 */
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		try {
			if (ObjectUtils.isNotNull(canonicalValue)) {
				// Null and non-Calendar values are returned unchanged.
				if (canonicalValue instanceof Calendar) {
					Date date = ((Calendar) canonicalValue).getTime();
					return date;
				} else {
					return canonicalValue;
				}
			} else {
				return canonicalValue;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return canonicalValue;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter#displayToCanonicalValue(java.lang.Object)
	 */
	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		if (ObjectUtils.isNotNull(displayValue)) {
			try {
				// Each call creates a calendar in the default time zone and locale.
				Calendar calendar = GregorianCalendar.getInstance();
				// A non-Date value fails this cast; the exception is logged and the value is
				// returned unchanged, so the model can receive something other than a Calendar.
				Date date = (Date)displayValue;
				calendar.setTime(date);
				return calendar;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return displayValue;
			}
		}
		else {
			return displayValue;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter#canonicalToDisplayValue(org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell, org.eclipse.nebula.widgets.nattable.config.IConfigRegistry, java.lang.Object)
	 */
	@Override
	public Object canonicalToDisplayValue(ILayerCell cell, IConfigRegistry configRegistry, Object canonicalValue) {
		// Both cell-aware overloads ignore the cell and registry and delegate to the plain
		// conversions.
		return canonicalToDisplayValue(canonicalValue);
	}
	
	@Override
	public Object displayToCanonicalValue(ILayerCell cell, IConfigRegistry configRegistry, Object displayValue) {
		return displayToCanonicalValue(displayValue);
	}
}
