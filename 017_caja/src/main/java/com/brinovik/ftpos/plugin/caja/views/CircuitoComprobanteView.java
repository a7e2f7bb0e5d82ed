/*
 * Hosts a single grid of CircuitoCajaGridRow rows. create builds the grid from that row class's
 * annotations, and the other methods load rows into it, redraw it or focus it. Each of those
 * returns silently while no grid has been built yet.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.caja.controllers.CajasControlledView;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class CircuitoComprobanteView	extends CajasControlledView<CircuitoComprobanteView>  {

	public static final String ID="com.brinovik.ftpos.plugin.caja.views.circuitocomprobanteview";
	private GridAnnotatedBuilder<CircuitoCajaGridRow> circuitoCajaGridRow;
		
	
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public void setId(String id) {}
	
	
	@Override
	public void create(Composite parent) {		
		// Builds only when no grid exists or the earlier one was disposed, so repeated create
		// calls keep a live grid and its rows.
		if(circuitoCajaGridRow==null || circuitoCajaGridRow.isDisposed()){
			try {
				this.circuitoCajaGridRow= new GridAnnotatedBuilder<CircuitoCajaGridRow>(parent, CircuitoCajaGridRow.class);
				this.circuitoCajaGridRow.build();
			} catch (InvalidGridException e) {
				// A bad grid definition is rethrown unchecked, so view creation fails instead of
				// leaving an empty view.
				throw new RuntimeException(e);
			}
		}
	}
	

	public void setCircuitoRows(List<CircuitoCajaGridRow> rows) {
		if (circuitoCajaGridRow==null) return;
		circuitoCajaGridRow.setGridRows(rows);		
	}	

	@Override
	public void refresh() {
		if (circuitoCajaGridRow==null) return;
		circuitoCajaGridRow.refresh();
	}


	@Override
	public void setFocus() {
		if (circuitoCajaGridRow==null) return;
		circuitoCajaGridRow.forceFocus();
	}
	
	
}
