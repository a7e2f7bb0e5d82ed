/*
 * Gives the grid, through FormatProvider, the mixed date-time format held in
 * ApplicationConfigurationsFormatters.DATE_TIME_MIXED_FORMAT.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.grid.FormatProvider;

import java.text.Format;

public class ZColumnDateTimeFormatProvider implements FormatProvider {

	@Override
	public Format getFormat() {
		return ApplicationConfigurationsFormatters.DATE_TIME_MIXED_FORMAT;
	}
	
}
