/*
 * View with one grid of ItemCajaGridRow rows. create builds a new grid on each call and logs
 * failures instead of throwing. setItemsRows skips a missing or disposed grid. refresh and
 * setFocus use the grid directly, so they need a successful create first.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.caja.controllers.CajasControlledView;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ItemsCajaView extends CajasControlledView<ItemsCajaView> {

	public static final String ID="com.brinovik.ftpos.plugin.caja.views.itemscajaview";

	private GridAnnotatedBuilder<ItemCajaGridRow> comprobanteCajaItemGrid; 

		
	@Override
	public String getId() {
		return ID;
	}
	@Override
	public void setId(String id) {}
	
	
	
	@Override
	public void create(Composite parent) {				
		try {
			this.comprobanteCajaItemGrid= new GridAnnotatedBuilder<ItemCajaGridRow>(parent, ItemCajaGridRow.class);
			this.comprobanteCajaItemGrid.build();
			
		} catch (InvalidGridException e) {
			logger.error("Imposible crear grilla",e);
		}
	}	
	


	public void setItemsRows(List<ItemCajaGridRow> rows) {
		// The isDisposed check means rows sent after the widget was closed are dropped rather than
		// pushed into a dead grid.
		if (comprobanteCajaItemGrid==null ||comprobanteCajaItemGrid.isDisposed()) return;
		comprobanteCajaItemGrid.setGridRows(rows);		
	}	
	
	@Override
	public void refresh() {
		this.comprobanteCajaItemGrid.refresh();
	}
	
	
	@Override
	public void setFocus() {
		comprobanteCajaItemGrid.forceFocus();
	}
	
	
}
