/*
 * FormatProvider that returns the default-locale medium date format, a DateFormat that the
 * calendar converters accept.
 */
package com.brinovik.ftpos.grid;

import java.text.Format;
import java.text.SimpleDateFormat;

public class DefaultDateFormatProvider implements FormatProvider {

	@Override
	public Format getFormat() {
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
	}

}
