/*
 * Sets the table-wide default font and alignments from a ZTableStyle, and draws cells as text
 * inside a border decorator.
 */
package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.model.ZTableStyle;
import com.brinovik.ftpos.grid.painter.cell.decorator.ZLineBorderDecorator;

import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;

public class ZTableStyleConfiguration extends DefaultNatTableStyleConfiguration {

	public ZTableStyleConfiguration(ZTableStyle tableProperties) {
		super.font = tableProperties.tableFont;
		super.hAlign = tableProperties.defaultHorizontalAlign;
		super.vAlign = tableProperties.defaultVerticalAlign;

		// The two false arguments turn off text wrapping and background painting in the text
		// painter.
		super.cellPainter = new ZLineBorderDecorator(new TextPainter(false, false));
	}
	
}
