/*
 * View with one grid of OpValorCajaGridRow rows. create builds a new grid on every call and logs a
 * grid-definition failure instead of throwing. On a first failure the field stays null, and the
 * null checks in the other methods then turn them into no-ops.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.caja.controllers.CajasControlledView;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class FormasPagoCajaView extends CajasControlledView<FormasPagoCajaView> {
	

	public static final String ID="com.brinovik.ftpos.plugin.caja.views.formaspagocajaview";
	
	private GridAnnotatedBuilder<OpValorCajaGridRow> OpValorCajaGrid; 		
	
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public void setId(String id) {}
	
	
	
	@Override
	public void create(Composite parent) {				
		try {
			this.OpValorCajaGrid= new GridAnnotatedBuilder<OpValorCajaGridRow>(parent, OpValorCajaGridRow.class);
			this.OpValorCajaGrid.build();
			
		} catch (InvalidGridException e) {
			logger.error("Imposible crear grilla",e);
		}
	}	
	


	/**
	 * The given list replaces whatever rows the grid held before.
	 */
	public void setFormasPagoRows(List<OpValorCajaGridRow> rows) {
		if (OpValorCajaGrid==null) return;
		OpValorCajaGrid.setGridRows(rows);		
	}	

	
	@Override
	public void refresh() {
		if (OpValorCajaGrid==null) return;
		OpValorCajaGrid.refresh();
	}

	@Override
	public void setFocus() {
		if (OpValorCajaGrid==null) return;
		OpValorCajaGrid.forceFocus();
	}	


}
