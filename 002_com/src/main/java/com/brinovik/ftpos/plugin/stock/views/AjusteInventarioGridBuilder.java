package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AjusteInventarioGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class AjusteInventarioGridBuilder extends AbstractInventarioGridBuilder<AjusteInventarioGridRow> {

	public AjusteInventarioGridBuilder(Composite parent, Class<AjusteInventarioGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	/**
	 * The conversion is unchecked at runtime: a row of another class in the grid fails only where the
	 * element is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<AjusteInventarioGridRow> getRows(){
		return super.<AjusteInventarioGridRow>getRows();
	}

	/**
	 * Kept at the base row type so it matches addRow and the superclass signature.
	 */
	@Override
	public AbstractInventarioGridRow getSelectedRow(){
		return super.getSelectedRow();
	}

	@Override
	public AbstractInventarioGridRow addRow(AbstractInventarioGridRow newRow) {
		return super.addRow(newRow);
	}
}
