/*
 * Holds public style fields that the layer and configuration constructors read when the grid is
 * built. Default sizes go to the body and header DataLayers and header colors to
 * ZColumnHeaderLayerStack. Row header values go to ZRowHeaderConfiguration and selection values to
 * ZSelectionStyleConfiguration. Those constructors copy the values, so a field changed after they
 * run does not reach the grid.
 */
package com.brinovik.ftpos.grid.model;

import static com.brinovik.ftpos.grid.GridBuilderDefaults.*;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Fonts, colors and sizes of a whole grid. Every value starts from GridBuilderDefaults; the
 * builder changes them before the layers and configurations read them.
 */
public class ZTableStyle {

	public Font tableFont = DEFAULT_TABLE_FONT;
	public HorizontalAlignmentEnum defaultHorizontalAlign = DEFAULT_COLUMN_H_ALIGNMENT;
	public VerticalAlignmentEnum defaultVerticalAlign = DEFAULT_COLUMN_V_ALIGNMENT;
	/**
	 * Default width for the body and header data layers; each model column then sets its own width
	 * by position.
	 */
	public int defaultColumnWidth = DEFAULT_COLUMN_WIDTH;
	/**
	 * Row height of the body data layer.
	 */
	public int defaultRowHeight = DEFAULT_ROW_HEIGHT;
	public Color evenRowColor = DEFAULT_ROW_EVEN_COLOR;
	public Color oddRowColor = DEFAULT_ROW_ODD_COLOR;

	public Font columnHeaderFont = DEFAULT_COLUMN_HEADER_FONT;
	/**
	 * Row height of the header data layer.
	 */
	public int columnHeaderHeight = DEFAULT_TABLE_COLUMN_HEADER_HEIGHT;
	/**
	 * Built from three RGB parts through GUIHelper, where the other fields take a ready Color.
	 */
	public Color columnHeaderBGColor = GUIHelper.getColor(DEFAULT_COLUMN_HEADER_BG_COLOR_RED,
			DEFAULT_COLUMN_HEADER_BG_COLOR_GREEN, DEFAULT_COLUMN_HEADER_BG_COLOR_BLUE);
	public Color columnHeaderFGColor = DEFAULT_COLUMN_HEADER_FG_COLOR;
	public HorizontalAlignmentEnum columnHeaderHAlign = DEFAULT_COLUMN_HEADER_H_ALIGNMENT;
	public VerticalAlignmentEnum columnHeaderVAlign = DEFAULT_COLUMN_HEADER_V_ALIGNMENT;

	public int rowHeaderWidth = DEFAULT_ROW_HEADER_WIDTH;
	public Font rowHeaderFont = DEFAULT_ROW_HEADER_FONT;
	public Color rowHeaderBGColor = DEFAULT_ROW_HEADER_BG_COLOR;
	public Color rowHeaderFGColor = DEFAULT_ROW_HEADER_FG_COLOR;

	public Font selectionFont = DEFAULT_CELL_SELECTION_FONT;
	public Color selectionBGColor = DEFAULT_EVEN_ROW_CELL_SELECTION_BG_COLOR;
	public Color selectionFGColor = DEFAULT_EVEN_ROW_CELL_SELECTION_FG_COLOR;
	public Font anchorFont = DEFAULT_ANCHOR_SELECTION_FONT;
	public Color anchorBGColor = DEFAULT_ANCHOR_SELECTION_BG_COLOR;
	public Color anchorFGColor = DEFAULT_ANCHOR_SELECTION_FG_COLOR;
	public Font headerSelectionFont = DEFAULT_HEADER_SELECTION_FONT;
	public Color headerSelectionBGColor = DEFAULT_HEADER_SELECTION_BG_COLOR;
	public Color headerSelectionFGColor = DEFAULT_HEADER_SELECTION_FG_COLOR;
	/**
	 * ZSelectionStyleConfiguration copies this only when it is not null, so null keeps NatTable's
	 * own fully selected header color.
	 */
	public Color fullySelectedHeaderBGColor = DEFAULT_FULLY_SELECTED_HEADER_BG_COLOR;

}
