package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ConsultaMovimientosGridRow;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ConsultaMovimientosGridBuilder extends AbstractInventarioGridBuilder<ConsultaMovimientosGridRow> {

	public ConsultaMovimientosGridBuilder(Composite parent, Class<ConsultaMovimientosGridRow> gridRowClass) throws InvalidGridException {
		super(parent, gridRowClass);
	}

	/**
	 * The conversion is unchecked: a row of another class in the grid surfaces only where an element is
	 * read as ConsultaMovimientosGridRow.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ConsultaMovimientosGridRow> getRows(){
		return super.<ConsultaMovimientosGridRow>getRows();
	}

	/**
	 * Kept at the base row type, matching addRow and the superclass signature.
	 */
	@Override
	public AbstractInventarioGridRow getSelectedRow(){
		return super.getSelectedRow();
	}

	@Override
	public AbstractInventarioGridRow addRow(AbstractInventarioGridRow newRow){
		return super.addRow(newRow);
	}

}
