/*
 * Search box for picking zonas. Each time a dialog is needed it builds a new ZonaSearchDialog,
 * passing the box's shell, the stored entity manager and the box's current text as the starting
 * filter.
 */
package com.brinovik.ftpos.commons.search.zona;

import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import org.eclipse.swt.widgets.Composite;

public class ZonaSearchBox extends MultipleSearchBox<ZonaRow> {

	private final IEntidadManager manager;

	public ZonaSearchBox(
	        Composite parent,
	        int style,
	        IEntidadManager manager
	) {
		super(
				parent, style,
				"@@ZonaCtrlN",
		        "@@SeleccioneZona",
		        0
		);
		this.manager = manager;
	}

	@Override
	protected SimpleSearchDialog<ZonaRow> getNewDialog() {
		return new ZonaSearchDialog( getShell(), manager, getText() );
	}

}
