/*
 * Gives the grid, through FormatProvider, the date format held in
 * ApplicationConfigurationsFormatters.DATE_FORMAT for columns configured with this provider.
 */
package com.brinovik.ftpos.commons.config.grid;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.grid.FormatProvider;

import java.text.Format;

public class ZColumnDateFormatterProvider implements FormatProvider {

	@Override
	public Format getFormat() {
		return ApplicationConfigurationsFormatters.DATE_FORMAT;
	}
	
}
