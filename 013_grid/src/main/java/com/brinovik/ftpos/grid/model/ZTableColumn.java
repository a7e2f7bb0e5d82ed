package com.brinovik.ftpos.grid.model;

import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.DataValidator;
import com.brinovik.ftpos.grid.DefaultToolTipText;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.GridBuilderDefaults;
import com.brinovik.ftpos.grid.IButtonClick;
import com.brinovik.ftpos.grid.RichCellToolTip;
import com.brinovik.ftpos.grid.ShowColumnValidator;
import com.brinovik.ftpos.grid.ToolTipText;

import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;

/**
 * One column of a grid: its index and property name, header label, width, style, editor and the
 * classes that decide editability, validation, colors, tooltips and button clicks per row. A null
 * class means the column has none; a cell's tooltip text is, as @GridColumn's, DefaultToolTipText's
 * (none), which ZToolTip reads on every hover.
 */
public class ZTableColumn {

	public final int index;
	public final String name;
	public final String displayName;

	public Class<? extends EditableChecker<?>> editableChecker;
	public Class<? extends DataValidator<?>> dataValidator;
	public Class<? extends ShowColumnValidator> showColumnValidator;
	public Class<? extends CellColor<?>> cellColor;
	public Class<? extends ToolTipText<?>> cellToolTipText = DefaultToolTipText.class;
	public Class<? extends RichCellToolTip<?>> richCellToolTip;
	public Class<? extends IButtonClick<?>> buttonClick;

	public boolean isSortable = GridBuilderDefaults.DEFAULT_COLUMN_SORTABLE;
	public boolean wrapText = GridBuilderDefaults.DEFAULT_COLUMN_WRAP_TEXT;
	public String toolTipText = "";

	public final ZColumnStyle style = new ZColumnStyle();
	public IZEditor editor;
	/** Converter of the shown value; editDisplayConverter, when set, replaces it while editing. */
	public IDisplayConverter displayConverter;
	public IDisplayConverter editDisplayConverter;

	private int width = GridBuilderDefaults.DEFAULT_COLUMN_WIDTH;

	public ZTableColumn(int index, String name, String displayName) {
		this.index = index;
		this.name = name;
		this.displayName = displayName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
