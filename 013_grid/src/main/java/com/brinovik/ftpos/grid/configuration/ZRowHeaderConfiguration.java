/*
 * Copies the row header's font, background and foreground colors from ZTableStyle into NatTable's
 * default row header style configuration.
 */
package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.model.ZTableStyle;

import org.eclipse.nebula.widgets.nattable.layer.config.DefaultRowHeaderStyleConfiguration;

/**
 * Font and colors of the row number header.
 */
public class ZRowHeaderConfiguration extends DefaultRowHeaderStyleConfiguration {

	public ZRowHeaderConfiguration(ZTableStyle tableStyle) {
		font = tableStyle.rowHeaderFont;
		bgColor = tableStyle.rowHeaderBGColor;
		fgColor = tableStyle.rowHeaderFGColor;
	}

}
