package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.model.ZTableStyle;

import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionStyleConfiguration;

/**
 * Selection colors and fonts of the grid: selected cells, the anchor cell and the headers of the
 * selected rows and columns.
 */
public class ZSelectionStyleConfiguration extends DefaultSelectionStyleConfiguration {

	public ZSelectionStyleConfiguration(ZTableStyle tableStyle) {
		selectionFont = tableStyle.selectionFont;
		selectionBgColor = tableStyle.selectionBGColor;
		selectionFgColor = tableStyle.selectionFGColor;
		anchorBgColor = tableStyle.anchorBGColor;
		anchorFgColor = tableStyle.anchorFGColor;
		selectedHeaderFont = tableStyle.headerSelectionFont;
		selectedHeaderBgColor = tableStyle.headerSelectionBGColor;
		selectedHeaderFgColor = tableStyle.headerSelectionFGColor;
		if (tableStyle.fullySelectedHeaderBGColor != null) {
			fullySelectedHeaderBgColor = tableStyle.fullySelectedHeaderBGColor;
		}
	}

}
