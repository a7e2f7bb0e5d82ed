/*
 * A search dialog over points of sale that builds its own PuestoVentaAsyncProvider from the
 * manager, titled "Puesto de Venta", with zero minimum characters and the given starting filter.
 */
package com.brinovik.ftpos.commons.search.puestoventa;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;

import org.eclipse.swt.widgets.Shell;

public class PuestoVentaSearchDialog extends SimpleSearchDialog<PuestoVentaSearchGridRow> {
	
	public PuestoVentaSearchDialog(Shell parentShell, IPuestoVentaManager manager, String filter) {
		super(PuestoVentaThin.class, parentShell, PuestoVentaSearchGridRow.class, new PuestoVentaAsyncProvider(manager), "Puesto de Venta", 0, filter);
	}

}
