package com.brinovik.ftpos.grid.painter.cell.decorator;

import com.brinovik.ftpos.grid.GridBuilderDefaults;

import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.LineBorderDecorator;

/**
 * Line border around the grid cells. A cell style without a border style gets the grid's default
 * column border.
 */
public class ZLineBorderDecorator extends LineBorderDecorator {

	public ZLineBorderDecorator(ICellPainter interiorPainter) {
		super(interiorPainter, GridBuilderDefaults.DEFAULT_COLUMN_BORDER_STYLE);
	}

}
