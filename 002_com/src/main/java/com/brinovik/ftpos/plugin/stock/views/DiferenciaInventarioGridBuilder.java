/*
 * Builds the grid for inventory difference rows. The row list is narrowed to
 * DiferenciaInventarioGridRow, while selection and row adding keep the shared base row type.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.DiferenciaInventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class DiferenciaInventarioGridBuilder extends AbstractInventarioGridBuilder<DiferenciaInventarioGridRow> {

	public DiferenciaInventarioGridBuilder(Composite parent, Class<DiferenciaInventarioGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	/**
	 * The conversion is unchecked: a row of another class surfaces only where an element is used as
	 * DiferenciaInventarioGridRow.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DiferenciaInventarioGridRow> getRows(){
		return super.<DiferenciaInventarioGridRow>getRows();
	}

	/**
	 * Delegates unchanged, so callers get the base row type and must cast it to reach the
	 * difference-specific fields.
	 */
	@Override
	public AbstractInventarioGridRow getSelectedRow(){
		return super.getSelectedRow();
	}

	/**
	 * Accepts any AbstractInventarioGridRow, not only a difference row, and returns whatever the
	 * inherited builder returns.
	 */
	@Override
	public AbstractInventarioGridRow addRow(AbstractInventarioGridRow newRow) {
		return super.addRow(newRow);
	}
}
