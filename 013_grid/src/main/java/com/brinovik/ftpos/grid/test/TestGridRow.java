/*
 * Row model for an annotation-driven grid. Class annotations set the column order and SWT key
 * codes. Each @GridColumn getter defines a column, and nested strategy classes supply its
 * editability, validation, color and tooltip. The Number column combines NumberEditableChecker,
 * NumberValidator and NumberCellColor. Static helpers register colors in the JFace color registry
 * or fetch SWT system colors, and the static color constants are built through them when the class
 * loads.
 */
package com.brinovik.ftpos.grid.test;

import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.ToolTipTextAdapter;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.Grid;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumn.HorizontalAlignment;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftpos.grid.annotation.GridEventKeys;
import com.brinovik.ftpos.grid.annotation.GridStyle;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The order entries are the property names behind getName, getNumber and getDate; the key arrays
 * hold SWT key codes.
 */
@Grid
@GridEventKeys(
		confirmRowSelectionKeys={SWT.CR, SWT.KEYPAD_CR}, markRowSelectedKey=SWT.SPACE, cancelKeys={SWT.ESC})
@GridStyle
@GridColumnOrder(order={"name", "number", "date"})
public class TestGridRow {
	
	// Maps the integer part of the number to one of fifteen palette colors, since intValue
	// truncates; for example, 15.7 counts as 15 and gives orange. A null number, or one below 1 or
	// above 15, yields null, and the foreground is never set.
	public static class NumberCellColor implements CellColor<TestGridRow> {

		@Override
		public Color getBackgroundColor(TestGridRow row) {
			// Every branch repeats the null check, so a row with no number falls through to the
			// final null.
			if (row.getNumber() != null && row.getNumber().intValue() == 1)
				return COLOR_WHITE;
			if (row.getNumber() != null && row.getNumber().intValue() == 2)
				return COLOR_BLACK;
			if (row.getNumber() != null && row.getNumber().intValue() == 3)
				return COLOR_LIGHT_GRAY;
			if (row.getNumber() != null && row.getNumber().intValue() == 4)
				return COLOR_GRAY;
			if (row.getNumber() != null && row.getNumber().intValue() == 5)
				return COLOR_LIGHT_BLUE;
			if (row.getNumber() != null && row.getNumber().intValue() == 6)
				return COLOR_BLUE;
			if (row.getNumber() != null && row.getNumber().intValue() == 7)
				return COLOR_LIGHT_RED;
			if (row.getNumber() != null && row.getNumber().intValue() == 8)
				return COLOR_RED;
			if (row.getNumber() != null && row.getNumber().intValue() == 9)
				return COLOR_DARK_RED;
			if (row.getNumber() != null && row.getNumber().intValue() == 10)
				return COLOR_LIGHT_YELLOW;
			if (row.getNumber() != null && row.getNumber().intValue() == 11)
				return COLOR_YELLOW;
			if (row.getNumber() != null && row.getNumber().intValue() == 12)
				return COLOR_LIGHT_GREEN;
			if (row.getNumber() != null && row.getNumber().intValue() == 13)
				return COLOR_GREEN;
			if (row.getNumber() != null && row.getNumber().intValue() == 14)
				return COLOR_MAGENTA;
			if (row.getNumber() != null && row.getNumber().intValue() == 15)
				return COLOR_ORANGE;
			return null;
		}

		@Override
		public Color getForegroundColor(TestGridRow row) {
			return null;
		}
	}
	
	// Returns the same text for every row and ignores the row.
	public static class NumberToolTipText extends ToolTipTextAdapter<TestGridRow> {

		@Override
		public String getText(TestGridRow row) {
			return "Tool tip for number";
		}
	}
	
	// Accepts a value whose integer part is at least zero: -0.5 truncates to 0 and passes, while
	// -1 fails. newValue must be a non-null Number, or the cast or intValue throws.
	public static class NumberValidator implements DataValidator<TestGridRow> {

		@Override
		public boolean validate(Object newValue, TestGridRow row) {
			if (((Number) newValue).intValue() >= 0)
				return true;
			return false;
		}

	}

	// Returns true only when the name is non-null and non-empty, so a row without a name is
	// reported as not editable.
	public static class NumberEditableChecker implements EditableChecker<TestGridRow> {

		@Override
		public boolean check(TestGridRow row) {
			if (row.getName() != null && !row.getName().isEmpty())
				return true;
			return false;
		}
	}

	// Palette built through getColor(int, int, int), so each RGB triple maps to one registry
	// entry; class initialization therefore calls into the JFace color registry.
	public static final Color COLOR_WHITE = getColor(255, 255, 255);
	public static final Color COLOR_BLACK = getColor(0, 0, 0);
	public static final Color COLOR_LIGHT_GRAY = getColor(240, 240, 240);
	public static final Color COLOR_GRAY = getColor(190, 190, 190);
	public static final Color COLOR_LIGHT_BLUE = getColor(173, 216, 230);
	public static final Color COLOR_BLUE = getColor(70, 141, 175);
	public static final Color COLOR_LIGHT_RED = getColor(255, 170, 170);
	public static final Color COLOR_RED = getColor(255, 102, 102);
	public static final Color COLOR_DARK_RED = getColor(255, 51, 51);
	public static final Color COLOR_LIGHT_YELLOW = getColor(255, 255, 148);
	public static final Color COLOR_YELLOW = getColor(255, 255, 102);
	public static final Color COLOR_LIGHT_GREEN = getColor(153, 255, 153);
	public static final Color COLOR_GREEN = getColor(60, 179, 113);
	public static final Color COLOR_MAGENTA = getColor(221, 160, 221);
	public static final Color COLOR_ORANGE = getColor(255, 195, 107);
	
	/*
	 * Shared colors
	 */
	public static final Color COLOR_LIST_BACKGROUND = getColor(SWT.COLOR_LIST_BACKGROUND);
	// These are SWT system colors from Display.getDefault(); the display owns them, unlike the
	// registry-managed palette above.
	public static final Color COLOR_LIST_FOREGROUND = getColor(SWT.COLOR_LIST_FOREGROUND);
	public static final Color COLOR_LIST_SELECTION = getColor(SWT.COLOR_LIST_SELECTION);

	public static final Color COLOR_WIDGET_BACKGROUND = getColor(SWT.COLOR_WIDGET_BACKGROUND);
	public static final Color COLOR_WIDGET_FOREGROUND = getColor(SWT.COLOR_WIDGET_FOREGROUND);
	public static final Color COLOR_TITLE_INACTIVE_BACKGROUND = getColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
	public static final Color COLOR_TITLE_INACTIVE_FOREGROUND = getColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
	public static final Color COLOR_WIDGET_BORDER = getColor(SWT.COLOR_WIDGET_BORDER);
	public static final Color COLOR_WIDGET_DARK_SHADOW = getColor(SWT.COLOR_WIDGET_DARK_SHADOW);
	public static final Color COLOR_WIDGET_LIGHT_SHADOW = getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	public static final Color COLOR_WIDGET_NORMAL_SHADOW = getColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	public static final Color COLOR_WIDGET_HIGHLIGHT_SHADOW = getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	// Registry key prefix: the canonical name of GUIHelper followed by a dot.
	private static final String KEY_PREFIX = GUIHelper.class.getCanonicalName() + ".";
	
	
	// Registers the RGB under a derived key only when that key is absent, then returns the
	// registry's Color. For example, (255, 102, 102) uses KEY_PREFIX + "_COLOR_255_102_102", so
	// repeated calls reuse that one entry.
	public static Color getColor(int red, int green, int blue) {
		String key = getColorKey(red, green, blue);
		if (!JFaceResources.getColorRegistry().hasValueFor(key)) {
			JFaceResources.getColorRegistry().put(key, new RGB(red, green, blue));
		}
		return getColor(key);
	}
	private static String getColorKey(int red, int green, int blue) {
		return KEY_PREFIX + "_COLOR_" + red + "_" + green + "_" + blue;
	}
	public static Color getColor(String key) {
		return JFaceResources.getColorRegistry().get(key);
	}
	// The int is an SWT system color constant such as SWT.COLOR_LIST_BACKGROUND, not an RGB value.
	public static Color getColor(int color) {
		return Display.getDefault().getSystemColor(color);
	}

	// Per-instance logger named after the runtime class; transient keeps it out of default Java
	// serialization.
	protected final transient Logger logger = Logger.getLogger(getClass());

	private String name;
	private BigDecimal number;

	// The Name column uses TrueEditable as its checker, left alignment, wrapped text and width
	// 200.
	@GridColumn(editableChecker = TrueEditable.class, width = 200, label = "Name", hAlign=HorizontalAlignment.LEFT, wrapText=true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The nested checker, validator and color classes above decide, row by row, this column's
	// editability, which edits are accepted, and its background.
	@GridColumn(label = "Number",
			editableChecker = NumberEditableChecker.class,
			dataValidator = NumberValidator.class,
			width = 50,
			hAlign=HorizontalAlignment.RIGHT,
			cellColor = NumberCellColor.class,
			toolTipText="Default")
	public BigDecimal getNumber() {
		return number;
	}

	// Returns a new Calendar for the current moment on every call; no field or setter backs this
	// column.
	@GridColumn(label = "Date",
			toolTipText="Default Date tooltip text",
			width=100)
	public Calendar getDate() {
		return Calendar.getInstance();
	}

	public void setNumber(BigDecimal number) {
		this.number = number;
	}

}
