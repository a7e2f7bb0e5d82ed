/*
 * Converts Calendar cell values to formatted text and parses edited text back into a Calendar. It
 * uses one DateFormat, chosen at construction from a pattern string, a Format, a FormatProvider
 * class or SimpleDateFormat defaults. Display errors fall back to the raw value, while parse
 * errors are rethrown as ConversionFailedException.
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
import org.eclipse.nebula.widgets.nattable.data.convert.ConversionFailedException;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

public class CalendarDisplayConverter implements IDisplayConverter {
	private transient Logger logger = Logger.getLogger(CalendarDisplayConverter.class);

	private DateFormat dateFormat;

	public CalendarDisplayConverter(String dateFormat) {
		this.dateFormat = new SimpleDateFormat(dateFormat);
	}
	
	/**
	 * Throws InvalidParameterException for any Format other than a DateFormat.
	 */
	public CalendarDisplayConverter(Format dateFormat) {
		if (dateFormat instanceof DateFormat) {
			this.dateFormat = (DateFormat)dateFormat;
		}
		else {
			throw new InvalidParameterException("dateFormat parameter not instance of DateFormat");
		}
	}
	
	public CalendarDisplayConverter() {
		this.dateFormat = new SimpleDateFormat();
	}
	
	/**
	 * The provider class needs a public no-argument constructor. Any failure there, or a
	 * non-DateFormat result, surfaces as InvalidParameterException, because the catch rethrows
	 * everything with the same message.
	 */
	public CalendarDisplayConverter(Class<? extends FormatProvider> dateTimeFormatPattern) {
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
			// Null is returned as is.
			if (ObjectUtils.isNotNull(canonicalValue)) {
				// A Calendar is formatted through its Date. Other values go straight to
				// DateFormat.format, which accepts a Date or a Number of milliseconds since the
				// epoch and throws for any other type. That exception is caught below, so the raw
				// value is displayed.
				if (canonicalValue instanceof Calendar) {
					Date date = ((Calendar) canonicalValue).getTime();
					return dateFormat.format(date);
				} else {
					return dateFormat.format(canonicalValue);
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
		try {
			// Each parse gets a new calendar in the default time zone and locale, set to the
			// parsed instant.
			Calendar calendar = GregorianCalendar.getInstance();
			// A parse failure, including null input, throws ConversionFailedException, so the
			// editor refuses the text and no string is stored as the cell's value.
			Date date = dateFormat.parse(displayValue.toString());
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new ConversionFailedException(e.getMessage(), e);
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
