/*
 * Converts numeric cell values to and from text for NatTable, using a DecimalFormat built from an
 * optional pattern. Display formatting applies the pattern to BigDecimal, Long and Integer values
 * only. Edit formatting uses a second copy of the pattern with no fraction-digit limit, so the
 * editor shows full precision. Parsing first normalizes a lone '.' or ',' to the locale decimal
 * separator and yields BigDecimal.
 */
package com.brinovik.ftpos.grid;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;

public class BigDecimalDisplayConverter implements IZDisplayConverter {
	private transient Logger logger = Logger.getLogger(BigDecimalDisplayConverter.class);

	private DecimalFormat decimalFormat;

	private final DecimalFormat decimalFormatFullPrecision;

	public BigDecimalDisplayConverter(String pattern) {
		if (pattern == null) {
			this.decimalFormat = new DecimalFormat();
			this.decimalFormatFullPrecision = new DecimalFormat();
		} else {
			decimalFormat = new DecimalFormat(pattern);
			this.decimalFormatFullPrecision = new DecimalFormat(pattern);
		}
		// Both formats parse into BigDecimal rather than Long or Double.
		decimalFormat.setParseBigDecimal(true);
		this.decimalFormatFullPrecision.setParseBigDecimal(true);
		// Removes rounding from edit text. With pattern "0.00" and '.' as the separator, 1.2345
		// displays as "1.23" but edits as "1.2345".
		this.decimalFormatFullPrecision.setMaximumFractionDigits(Integer.MAX_VALUE);
	}

	public BigDecimalDisplayConverter() {
		this(null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter#canonicalToDisplayValue(java.lang.Object)
	 */
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		try {
			// Other types, including Double, pass through unchanged; format errors are logged and
			// the raw value is returned.
			if (canonicalValue instanceof BigDecimal
					|| canonicalValue instanceof Long
					|| canonicalValue instanceof Integer) {
				if (ObjectUtils.isNotNull(canonicalValue)) {
					return decimalFormat.format(canonicalValue);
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
		try {
			// Any failure, including null or unparsable text, yields null.
			return decimalFormat.parse(replaceDecimalSeparator(displayValue.toString()));
		} catch (Exception e) {
			return null;
		}
	}

	private String replaceDecimalSeparator(String number) {
		// Rewrites only digit strings with a single separator and no sign or grouping. With ',' as
		// the locale separator, "12.5" becomes "12,5", while "1,234.5" is passed to the format as
		// is.
		if (number.matches("[0-9]*\\.[0-9]*") || number.matches("[0-9]*\\,[0-9]*")) {
			char decimalSeparator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
			return number.replace(',', decimalSeparator).replace('.', decimalSeparator);
		}
		return number;
	}
	
	@Override
	public Object canonicalToDisplayValueForEdition(Object canonicalValue) {
		try {
			// Text values come back as their string and null is returned as is. Any other value
			// goes to the full-precision format; one that fails there is logged and returned
			// unchanged.
			if (canonicalValue instanceof String
					|| canonicalValue instanceof Character) {
				return canonicalValue.toString();
			}
			else if (ObjectUtils.isNotNull(canonicalValue)) {
				return decimalFormatFullPrecision.format(canonicalValue);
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
