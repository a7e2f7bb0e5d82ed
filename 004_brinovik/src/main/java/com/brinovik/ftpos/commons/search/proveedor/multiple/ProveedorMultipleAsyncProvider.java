/*
 * Supplies the rows for the multi-select supplier search. search() asks the supplier manager for
 * entities that match the filter text and wraps each one in a grid row. A row is marked selected
 * when its id matches a row already held in the owning dialog's rowsAcumuladas. setDialog must be
 * called before search runs, because search reads that dialog's list.
 */
package com.brinovik.ftpos.commons.search.proveedor.multiple;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.ArrayList;
import java.util.List;

public class ProveedorMultipleAsyncProvider extends AsyncProvider<ProveedorMultipleSearchGridRow>  {

	private final IProveedorManager manager;
	private ProveedorMultipleSearchDialog dialog;
	
	public ProveedorMultipleAsyncProvider(IProveedorManager manager) {
		this.manager = manager;
	}

	protected IPaginableManager getManager() {
		return this.manager;
	}
	
	@Override
	public List<ProveedorMultipleSearchGridRow> search() {
		List<EntidadThin> elementos = manager.findForSearchs(this.getFilter().getTextFilter());
		ArrayList<ProveedorMultipleSearchGridRow> result = new ArrayList<ProveedorMultipleSearchGridRow>();
		for (EntidadThin elem : elementos) {
			ProveedorMultipleSearchGridRow grupoSearchGridRow = new ProveedorMultipleSearchGridRow(elem);
			// Checks every accumulated row, so a supplier picked in an earlier search comes back
			// already selected; ids are compared with equals.
			for (ProveedorMultipleSearchGridRow row : this.dialog.rowsAcumuladas) {
				if (row.getId().equals(grupoSearchGridRow.getId()))
					grupoSearchGridRow.setSelected(true);
			}
			result.add(grupoSearchGridRow);
		}
		return result;
	}

	public void setDialog(ProveedorMultipleSearchDialog proveedorMultipleSearchDialog) {
		this.dialog = proveedorMultipleSearchDialog;
	}

	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
