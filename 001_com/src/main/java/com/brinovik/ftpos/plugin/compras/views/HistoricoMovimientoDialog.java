/*
 * Lists historical movements in a search dialog whose rows come from a
 * HistoricoMovimientosAsyncProvider built on the supplier manager. No model class and an empty
 * filter are passed, and the filter area is hidden, so rows are browsed rather than searched.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.HistoricoMovimientosGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.HistoricoMovimientosAsyncProvider;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class HistoricoMovimientoDialog extends SimpleSearchDialog<HistoricoMovimientosGridRow> {

	public HistoricoMovimientoDialog(IProveedorManager proveedorManager, Shell parentShell){
		super(null, parentShell, HistoricoMovimientosGridRow.class, new HistoricoMovimientosAsyncProvider(proveedorManager), "Histórico Movimientos", SWT.NONE, "");
		// Without the filter area, the rows shown are whatever the provider supplies for the empty
		// filter.
		this.setShowFilterArea(false);
	}
	
}
