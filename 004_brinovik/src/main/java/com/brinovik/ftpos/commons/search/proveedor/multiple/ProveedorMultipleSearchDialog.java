/*
 * A multi-select dialog over suppliers. The constructor makes a ProveedorMultipleAsyncProvider and
 * points it back at this dialog so it can read the accumulated selection. It then installs the
 * provider as the base class's provider and seeds its filter. myShow opens the dialog maximized
 * and, once open returns, refreshes and returns the accumulated rows.
 */
package com.brinovik.ftpos.commons.search.proveedor.multiple;

import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ProveedorMultipleSearchDialog extends AbstractMultiselectSearchDialog<ProveedorMultipleSearchGridRow>{

	ProveedorMultipleAsyncProvider dataAsyncProvider;

	public ProveedorMultipleSearchDialog(Shell parentShell, IProveedorManager manager, String filter) {
		// A minimum of zero characters is used when the caller gives none.
		this(parentShell, manager, 0, filter);
	}

	public ProveedorMultipleSearchDialog(Shell parentShell, IProveedorManager manager, int minChars, String filter) {
		super(Proveedor.class, parentShell, ProveedorMultipleSearchGridRow.class, null, null, "Proveedores", minChars, "");
		this.dataAsyncProvider = new ProveedorMultipleAsyncProvider(manager);
		// Must happen before any search, since the provider reads this dialog's rowsAcumuladas.
		this.dataAsyncProvider.setDialog(this);
		// This field hides the base one of the same name; assigning both makes the typed reference
		// and the base class's provider the same object.
		super.dataAsyncProvider = this.dataAsyncProvider;
		this.getDataAsyncProvider().getFilter().setTextFilter(filter);
		this.setConfirmWhenUniqueResult(false);//fuerzo a que no vuelva hasta q el usuario confirme con enter
	}

	@Override
	public List<ProveedorMultipleSearchGridRow> myShow() {
		this.create();
		this.addListeners();
		this.getShell().setMaximized(true);
		this.getShell().forceActive();
		this.open();
		
		// Done after open returns, so the list handed back reflects what the user chose in the
		// dialog.
		this.actualizarRowsAcumuladas();
		
		return rowsAcumuladas;
	}
}
