/*
 * Search box for providers. Each time it opens, it builds a fresh ProveedorSearchDialog with node
 * search enabled, using the managers, the current text and the stock-lookup flag.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class ProveedorSearchBox extends SearchBox<ProveedorSearchGridRow> {

	private final IProveedorManager manager;
	private final INodoManager nodoManager;
	/**
	 * Read in getNewDialog, so a change made through the setter affects only dialogs opened
	 * afterwards.
	 */
	private Boolean consultaStockEnProveedor=Boolean.FALSE;

	public ProveedorSearchBox(Composite parent, int style,IProveedorManager manager,
			INodoManager nodoManager, String label) {
		super(parent, style, label,"<Seleccione un Proveedor>");
		this.manager = manager;
		this.nodoManager = nodoManager;
		
	}
	
	public ProveedorSearchBox(Composite parent, int style,IProveedorManager manager,
			INodoManager nodoManager, String label,Boolean consultaStockEnProveedor) {
		this(parent,style,manager,nodoManager,label);
		this.consultaStockEnProveedor=consultaStockEnProveedor;
	}

	@Override
	protected SimpleSearchDialog<ProveedorSearchGridRow> getNewDialog() {
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				parentShell != null ? parentShell : getShell(), manager,nodoManager,0, textfield.getText(),ProveedorSearchDialog.NODO_SEARCH_ENABLED,consultaStockEnProveedor);
		return dialog;
	}

	public void setConsultaStockEnProveedor(Boolean consultaStockEnProveedor) {
		this.consultaStockEnProveedor = consultaStockEnProveedor;
	}
	
	@Override
	public void fireOpenDialogBox(SelectionEvent event) {
		// Reset to 0 before the base class handles the event.
		minChars = 0;
		super.fireOpenDialogBox(event);
	}
}
