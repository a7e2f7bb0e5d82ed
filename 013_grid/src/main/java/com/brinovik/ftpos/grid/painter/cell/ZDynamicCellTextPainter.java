package com.brinovik.ftpos.grid.painter.cell;

import com.brinovik.ftpos.grid.CellColor;
import com.brinovik.ftpos.grid.EditableChecker;
import com.brinovik.ftpos.grid.EditableCheckerFactory;
import com.brinovik.ftpos.grid.FalseEditable;
import com.brinovik.ftpos.grid.GridBuilderDefaults;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.layers.ZBodyLayerStack;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Text painter whose colors depend on the row: the CellColor class gives the background and text
 * colors of each row, and a cell that the column's editable checker refuses for its row gets the
 * not-editable background. Selected cells keep the selection colors. A null class leaves the
 * configured colors. The table is not read; the rows come from the body layer.
 */
public class ZDynamicCellTextPainter extends TextPainter {

	private final Logger logger = Logger.getLogger(getClass());

	private final ZBodyLayerStack<?> bodyLayer;
	private CellColor<Object> cellColor;
	private final Class<? extends EditableChecker<?>> editableChecker;

	/** The color of the text of the cell being painted, or null. */
	private Color foregroundColor;

	@SuppressWarnings("unchecked")
	public ZDynamicCellTextPainter(NatTable natTable, ZBodyLayerStack<?> bodyLayer, boolean wrapText,
			Class<? extends CellColor<?>> cellColor, Class<? extends EditableChecker<?>> editableChecker) {
		super(wrapText, true);
		this.bodyLayer = bodyLayer;
		this.editableChecker = FalseEditable.class.equals(editableChecker) ? null : editableChecker;
		if (cellColor != null) {
			try {
				this.cellColor = (CellColor<Object>) cellColor.getConstructor().newInstance();
			} catch (Exception e) {
				logger.error("No se puede crear " + cellColor.getName(), e);
			}
		}
	}

	@Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
		foregroundColor = null;
		Object row = getRow(cell);
		if (cellColor != null && row != null && !isSelected(cell)) {
			foregroundColor = cellColor.getForegroundColor(colorOf(cell, row));
		}
		super.paintCell(cell, gc, bounds, configRegistry);
	}

	@Override
	protected Color getBackgroundColour(ILayerCell cell, IConfigRegistry configRegistry) {
		Object row = getRow(cell);
		if (row != null && !isSelected(cell)) {
			Color color = cellColor != null ? cellColor.getBackgroundColor(colorOf(cell, row)) : null;
			if (color != null) {
				return color;
			}
			if (editableChecker != null && !isEditable(row)) {
				return GridBuilderDefaults.DEFAULT_NOT_EDITABLE_CELL_BG_COLOR;
			}
		}
		return super.getBackgroundColour(cell, configRegistry);
	}

	@Override
	public void setupGCFromConfig(GC gc, IStyle cellStyle) {
		super.setupGCFromConfig(gc, cellStyle);
		if (foregroundColor != null) {
			gc.setForeground(foregroundColor);
		}
	}

	private boolean isSelected(ILayerCell cell) {
		return cell.getDisplayMode() == DisplayMode.SELECT;
	}

	@SuppressWarnings("unchecked")
	private boolean isEditable(Object row) {
		try {
			return ((EditableChecker<Object>) EditableCheckerFactory.getEditableCheckerInstance(editableChecker)).check(row);
		} catch (Exception e) {
			logger.error("No se puede crear " + editableChecker.getName(), e);
			return true;
		}
	}

	/** What the CellColor is asked about: the cell's row (a dynamic grid asks about more, GridDynamicBuilder). */
	protected Object colorOf(ILayerCell cell, Object row) {
		return row;
	}

	/**
	 * The row object behind the cell: the wrapped row for grid rows, or the list element itself.
	 */
	private Object getRow(ILayerCell cell) {
		int rowIndex = cell.getRowIndex();
		if (rowIndex < 0 || rowIndex >= bodyLayer.getDataProvider().getRowCount()) {
			return null;
		}
		Object row = bodyLayer.getDataProvider().getRowObject(rowIndex);
		return row instanceof IGridRow ? ((IGridRow<?>) row).getRow() : row;
	}

}
