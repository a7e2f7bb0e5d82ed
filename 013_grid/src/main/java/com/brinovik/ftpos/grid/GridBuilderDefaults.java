/*
 * Holds the static defaults a grid builder falls back on: system and fixed RGB colours, fonts, row
 * and header sizes, feature flags, sort keys, alignments and format masks. Every value is computed
 * once, in declaration order, when the class is first loaded. The display field comes first
 * because the colour fields read it. Font heights are scaled by a factor read from the
 * fontSizeFactor system property. Many fields alias earlier ones and so hold the very same Color
 * or Font object.
 */
package com.brinovik.ftpos.grid;

import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class GridBuilderDefaults {

	/**
	 * If no display exists yet, getDefault() creates one on the thread that first loads this
	 * class, and every system colour below belongs to that display.
	 */
	static Display display = Display.getDefault();
	/** Globals **/
	
	public static final Color COLOR_GRAY = display.getSystemColor(SWT.COLOR_GRAY); 
	/**
	 * System colours are owned by the display, so callers must not dispose them.
	 */
	public static final Color COLOR_WHITE = display.getSystemColor(SWT.COLOR_WHITE);
	public static final Color COLOR_DARK_GRAY = display.getSystemColor(SWT.COLOR_DARK_GRAY); 
	public static final Color COLOR_BLACK = display.getSystemColor(SWT.COLOR_BLACK); 
	public static final Color COLOR_BLUE = display.getSystemColor(SWT.COLOR_BLUE);
	public static final Color COLOR_RED = display.getSystemColor(SWT.COLOR_RED); 
	public static final Color COLOR_YELLOW = display.getSystemColor(SWT.COLOR_YELLOW);
	public static final Color COLOR_GREEN = display.getSystemColor(SWT.COLOR_GREEN);
	
	// Controls
	public static final Color COLOR_LIST_BACKGROUND = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	/**
	 * These control colours follow the platform and its theme, so their RGB values can differ
	 * between machines.
	 */
	public static final Color COLOR_LIST_FOREGROUND = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	public static final Color COLOR_LIST_SELECTION = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
	public static final Color COLOR_WIDGET_BACKGROUND = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND); // background on both active and inactive
	public static final Color COLOR_WIDGET_FOREGROUND = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND); // foreground on both active and inactive
	public static final Color COLOR_TITLE_INACTIVE_BACKGROUND = display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND); // background on inactive group
	public static final Color COLOR_WIDGET_BORDER = display.getSystemColor(SWT.COLOR_WIDGET_BORDER);
	public static final Color COLOR_WIDGET_DARK_SHADOW = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	public static final Color COLOR_WIDGET_LIGHT_SHADOW = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	public static final Color COLOR_WIDGET_NORMAL_SHADOW = display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	public static final Color COLOR_WIDGET_HIGHLIGHT_SHADOW = display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	
	/**
	 * Read only once, during class loading, so setting the property afterwards changes no font
	 * size below.
	 */
	static final String FSF = System.getProperty("fontSizeFactor");
	/**
	 * An absent property falls back to "1" and leaves sizes unchanged. A value that is not a float
	 * makes parseFloat throw, which fails initialisation of the whole class. With
	 * fontSizeFactor=1.5 the table font height becomes 15 and the column header font height 12.
	 */
	static final float FONT_SIZE_FACTOR = Float.parseFloat(FSF != null ? FSF : "1");
	
	public static final String DEFAULT_TABLE_FONT_NAME						= "Arial";
	/**
	 * The cast truncates, so a factor of 1.25 gives (int)12.5 = 12.
	 */
	public static final int DEFAULT_TABLE_FONT_HEIGHT						= (int)(10 * FONT_SIZE_FACTOR);
	public static final int DEFAULT_TABLE_FONT_STYLE						= SWT.NORMAL;
	
	/** Tamaño de letra por defecto para las tablas **/
	public static final Font DEFAULT_TABLE_FONT = GUIHelper.getFont(new FontData[]{new FontData(DEFAULT_TABLE_FONT_NAME, DEFAULT_TABLE_FONT_HEIGHT, DEFAULT_TABLE_FONT_STYLE) });

	public static final String DEFAULT_TABLE_COLUMN_HEADER_FONT_NAME							= "Arial";
	/**
	 * Uses the same scaling as the table font but from a base of 8, so a factor of 1.25 gives
	 * (int)10.0 = 10.
	 */
	public static final int DEFAULT_TABLE_COLUMN_HEADER_FONT_HEIGHT							=  (int)(8 * FONT_SIZE_FACTOR);
	public static final int DEFAULT_TABLE_COLUMN_HEADER_FONT_STYLE							= SWT.NORMAL;
	
	/**
	 * Aliases the table font object itself, as do the other font fields assigned from
	 * DEFAULT_TABLE_FONT further down.
	 */
	public static final Font DEFAULT_SELECTION_FONT = DEFAULT_TABLE_FONT;
	
	public static final boolean DEFAULT_TABLE_ENABLE_FULL_ROW_SELECTION = false;
	public static final boolean DEFAULT_TABLE_ENABLE_COLUMN_GROUPS = false;
	public static final boolean DEFAULT_TABLE_ENABLE_COLUMN_CATEGORIES = false;
	public static final boolean DEFAULT_TABLE_ENABLE_COLUMN_STYLE_CUSTOMIZATION = false;
	public static final boolean DEFAULT_TABLE_ENABLE_COLUMN_HEADER_RIGHT_CLICK_MENU = false;
	public static final boolean DEFAULT_TABLE_ENABLE_FILTER_ROW = false;
	/**
	 * Holds the same value as the literal that GridDynamicBuilder.setDefaultConfigurations assigns
	 * to maxRows. That method does not read this constant, so changing one leaves the other as it
	 * is.
	 */
	public static final int DEFAULT_TABLE_MAX_ROWS = 10000;
		
	public static final int DEFAULT_TABLE_COLUMN_HEADER_HEIGHT = 26;

	/**
	 * Plain F2, with no modifier, sorts; GridDynamicBuilder builds its sort KeyEventMatcher from
	 * this mask and key code.
	 */
	public static final int DEFAULT_SORT_COLUMN_STATE_MASK = SWT.NONE;
	public static final int DEFAULT_SORT_COLUMN_KEY_CODE = SWT.F2;
	
	/**
	 * Shift+F2 uses the same key as plain sorting, so only the modifier mask tells the accumulate
	 * action apart.
	 */
	public static final int DEFAULT_SORT_COLUMN_ACCUMULATE_STATE_MASK = SWT.SHIFT;
	public static final int DEFAULT_SORT_COLUMN_ACCUMULATE_KEY_CODE =  SWT.F2;

	/** Color de fondo de celdas en filas no editables **/
	public static final Color DEFAULT_NOT_EDITABLE_CELL_BG_COLOR = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	
	public static final Color DEFAULT_COLUMN_BG_COLOR = COLOR_WHITE; /* DefaultColumnBgColor */
	
	public static final Color DEFAULT_COLUMN_FG_COLOR = COLOR_BLACK; /* DefaultColumnFgColor */

	/**
	 * The header background is given as three RGB components rather than as a Color, so whoever
	 * reads these values builds the colour; 230, 230, 230 is a light gray.
	 */
	public static final int DEFAULT_COLUMN_HEADER_BG_COLOR_RED = 230; /* DefaultColumnHeaderBgColorRed */
	public static final int DEFAULT_COLUMN_HEADER_BG_COLOR_GREEN = 230; /* DefaultColumnHeaderBgColorGreen */
	public static final int DEFAULT_COLUMN_HEADER_BG_COLOR_BLUE = 230; /* DefaultColumnHeaderBgColorBlue */
	public static final Color DEFAULT_COLUMN_HEADER_FG_COLOR = COLOR_WIDGET_FOREGROUND; /* DefaultColumnHeaderFgColor */

	public static final HorizontalAlignmentEnum DEFAULT_COLUMN_H_ALIGNMENT = HorizontalAlignmentEnum.LEFT; /* DefaultColumnHAlignment */
	public static final VerticalAlignmentEnum DEFAULT_COLUMN_V_ALIGNMENT = VerticalAlignmentEnum.MIDDLE; /* DefaultColumnVAlignment */
	/**
	 * Holds a Class object rather than an instance, so a reader must instantiate it or compare
	 * against it.
	 */
	public static final Class<?> DEFAULT_COLUMN_EDITABLE = FalseEditable.class; /* DefaultColumnEditable */
	public static final boolean DEFAULT_COLUMN_SORTABLE = false; /* DefaultColumnSortable */
	public static final boolean DEFAULT_COLUMN_WRAP_TEXT = false; /* DefaultColumnWrapText */
	public static final boolean DEFAULT_COLUMN_UNSIGNED_NUMBER = false; /* DefaultColumnUnsignedNumber */
	public static final int DEFAULT_COLUMN_WIDTH = 100; /* DefaultColumnWidth */
	public static final BorderStyle DEFAULT_COLUMN_BORDER_STYLE = new BorderStyle(0, COLOR_WIDGET_BACKGROUND, BorderStyle.LineStyleEnum.SOLID); /* DefaultColumnBorderStyle */
	/**
	 * Registered through GUIHelper with the scaled header height, so with the default factor
	 * headers use Arial 8 while body cells use Arial 10.
	 */
	public static final Font DEFAULT_COLUMN_HEADER_FONT = GUIHelper.getFont(new FontData[]
			{new FontData(DEFAULT_TABLE_COLUMN_HEADER_FONT_NAME, DEFAULT_TABLE_COLUMN_HEADER_FONT_HEIGHT, DEFAULT_TABLE_COLUMN_HEADER_FONT_STYLE) }); /* DefaultColumnHeaderFont */
	/**
	 * Null means no header background image is set by default; the selected-state image below is
	 * null as well.
	 */
	public static final Image DEFAULT_COLUMN_HEADER_BG_IMAGE = null; /* DefaultColumnHeaderBgImage */
	public static final Image DEFAULT_COLUMN_HEADER_SELECTED_BG_IMAGE = null; /* DefaultColumnHeaderSelectedBgImage */
	public static final HorizontalAlignmentEnum DEFAULT_COLUMN_HEADER_H_ALIGNMENT = HorizontalAlignmentEnum.CENTER; /* DefaultColumnHeaderHAlignment */
	public static final VerticalAlignmentEnum DEFAULT_COLUMN_HEADER_V_ALIGNMENT = VerticalAlignmentEnum.MIDDLE; /* DefaultColumnHeaderVAlignment */

	public static final int DEFAULT_COLUMN_GROUP_HEADER_HEIGHT = 40;

	/**
	 * Uses the same pattern as DEFAULT_DATE_FORMAT_PATTERN at the end of the class. That field is
	 * not final and can be reassigned at run time, while this mask stays fixed.
	 */
	public static final String DEFAULT_COLUMN_DATE_MASK = "dd/MM/yyyy"; /* DEFAULT_COLUMN_DATE_MASK */
	/**
	 * Read as a DecimalFormat-style pattern, it groups thousands and always shows two decimals, so
	 * 1234.5 appears as 1,234.50 with English symbols.
	 */
	public static final String DEFAULT_COLUMN_NUMBER_MASK = "#,##0.00"; /* DEFAULT_COLUMN_NUMBER_MASK */

	public static final Font DEFAULT_FONT = DEFAULT_TABLE_FONT; /* DefaultFont */



	/** ==================  GUI  ================== **/


	public static final int DEFAULT_RESIZE_HANDLE_SIZE = 4; /* DefaultResizeHandleSize */
	public static final int DEFAULT_MIN_DISPLAY_SIZE = 5; /* DefaultMinDisplaySize */
	/**
	 * SWT.DEFAULT leaves the antialiasing of shapes and text to the platform instead of forcing it
	 * on or off.
	 */
	public static final int DEFAULT_ANTIALIAS = SWT.DEFAULT; /* DefaultAntialias */
	public static final int DEFAULT_TEXT_ANTIALIAS = SWT.DEFAULT; /* DefaultTextAntialias */

	/** Colores de fondo de filas pares e impares **/
	public static final Color DEFAULT_ROW_EVEN_COLOR = GUIHelper.getColor(238, 238, 238); /* DefaultRowEvenColor */
	/**
	 * Rows alternate: even rows get a light gray of 238 and odd rows plain white.
	 */
	public static final Color DEFAULT_ROW_ODD_COLOR 	= GUIHelper.getColor(255, 255, 255); /* DefaultRowOddColor */

	/** Altura rows **/
	public static final int DEFAULT_ROW_HEIGHT 		= 25; /* DefaultRowHeight */
	public static final int DEFAULT_ROW_CELL_LINES 	= 1; /* DefaultRowCellLines */

	/** Altura en modo táctil **/
	public static final int DEFAULT_ROW_HEIGHT_TOUCH 		= 20; /* DefaultRowHeightTouch */
	/**
	 * Touch mode keeps one line per cell but uses a lower row height, 20 against 25 in normal
	 * mode.
	 */
	public static final int DEFAULT_ROW_CELL_LINES_TOUCH 	= 1; /* DefaultRowCellLinesTouch */

	public static final Color DEFAULT_ROW_FILTER_BG_COLOR 	= GUIHelper.getColor(255, 255, 204); /* DefaultRowFilterBgColor */
	public static final Color DEFAULT_ROW_FILTER_FG_COLOR 	= COLOR_BLACK; /* DefaultRowFilterFgColor */
	public static final Font DEFAULT_ROW_FILTER_FONT 		= DEFAULT_TABLE_FONT;/* DefaultRowFilterFont */

	public static final Font DEFAULT_ROW_HEADER_FONT 		= DEFAULT_TABLE_FONT;/* DefaultRowHeaderFont */
	public static final Color DEFAULT_ROW_HEADER_BG_COLOR 	= GUIHelper.getColor(228, 228, 228); /* DefaultRowHeaderBgColor */
	public static final Color DEFAULT_ROW_HEADER_FG_COLOR 	= COLOR_WIDGET_FOREGROUND; /* DefaultRowHeaderFgColor */
	public static final int DEFAULT_ROW_HEADER_WIDTH 		= 40; /* DefaultRowHeaderWidth */

	public static final Color DEFAULT_HEADER_SELECTION_FG_COLOR 	= COLOR_BLACK; /* DefaultHeaderSelectionFgColor */
	public static final Color DEFAULT_HEADER_SELECTION_BG_COLOR 	= GUIHelper.getColor(190, 190, 190); /* DefaultHeaderSelectionBgColor */
	public static final Font DEFAULT_HEADER_SELECTION_FONT 			= DEFAULT_COLUMN_HEADER_FONT; /* DefaultHeaderSelectionFont */

	/**
	 * Null colours mean no override is supplied here for fully selected headers, while their font
	 * still falls back to the header selection font.
	 */
	public static final Color DEFAULT_FULLY_SELECTED_HEADER_FG_COLOR 	= null; /* DefaultFullySelectedHeaderFgColor */
	public static final Color DEFAULT_FULLY_SELECTED_HEADER_BG_COLOR 	= null; /* DefaultFullySelectedHeaderBgColor */
	public static final Font DEFAULT_FULLY_SELECTED_HEADER_FONT 			= DEFAULT_HEADER_SELECTION_FONT; /* DefaultFullySelectedHeaderFont */

	public static final Color DEFAULT_ANCHOR_SELECTION_FG_COLOR 	= COLOR_BLACK; /* DefaultAnchorSelectionFgColor */
	public static final Color DEFAULT_ANCHOR_SELECTION_BG_COLOR 	= GUIHelper.getColor(230, 230, 230); /* DefaultAnchorSelectionBgColor */
	public static final Font DEFAULT_ANCHOR_SELECTION_FONT 			= DEFAULT_TABLE_FONT; /* DefaultAnchorSelectionFont */

	/**
	 * Selected cells in even and odd rows share the same 190 gray with black text, so the striping
	 * disappears once cells are selected.
	 */
	public static final Color DEFAULT_EVEN_ROW_CELL_SELECTION_BG_COLOR 	= GUIHelper.getColor(190, 190, 190); /* DefaultEventRowCellSelectionBgColor */
	public static final Color DEFAULT_EVEN_ROW_CELL_SELECTION_FG_COLOR 	= COLOR_BLACK; /* DefaultEventRowCellSelectionFgColor */
	public static final Color DEFAULT_ODD_ROW_CELL_SELECTION_BG_COLOR 	= GUIHelper.getColor(190, 190, 190); /* DefaultOddRowCellSelectionBgColor */
	public static final Color DEFAULT_ODD_ROW_CELL_SELECTION_FG_COLOR 	= COLOR_BLACK; /* DefaultOddRowCellSelectionFgColor */
	public static final Font DEFAULT_CELL_SELECTION_FONT 			    = DEFAULT_TABLE_FONT; /* DefaultCellSelectionFont */
	
	/**
	 * These labels and tooltip strings appear in the grid's own interface; the tooltips describe
	 * the keys +, *, - and /.
	 */
	public static final String SELECCION_MULTIPLE_LABEL = "SM +*";
	public static final String SELECCION_MULTIPLE_TOOLTIP_TEXT = "Selección Múltiple: \"+\":uno, \"*\": todos";
	public static final String DESCARTABLE_LABEL = "DS -/";
	public static final String DESCARTABLE_TOOLTIP_TEXT = "Descartar: \"-\":uno, \"/\": todos";
	
	/** Pattern de formato de fecha por defecto */
	public static String DEFAULT_DATE_FORMAT_PATTERN = "dd/MM/yyyy"; /* DefaultDateTextFormat */

}
