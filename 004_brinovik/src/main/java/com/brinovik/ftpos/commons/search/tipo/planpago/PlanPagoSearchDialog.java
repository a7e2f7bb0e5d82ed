/*
 * Search dialog over a given list of payment plans, plus a static helper that opens it and unwraps
 * the chosen row into its plan.
 */
package com.brinovik.ftpos.commons.search.tipo.planpago;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PlanPagoSearchDialog extends TipoBasicSearchDialog<PlanPago> {

	/**
	 * The row class is taken from an instance built with a null plan, which gives the plain base
	 * row type; the constructor passes it up as a raw Class.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends TipoBasicSearchGridRow> gridClass = new TipoBasicSearchGridRow(null).getClass();

	public PlanPagoSearchDialog(Shell parentShell, List<PlanPago> tipos, String descripcionElementos, String filtro) {
		super((Class) gridClass, parentShell, tipos, descripcionElementos, filtro);
	}
	
	public static PlanPago search(
			List<PlanPago> planesPagoTarjeta) {
		// The list is shown under a fixed description, with no initial filter.
		PlanPagoSearchDialog dialog = new PlanPagoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), planesPagoTarjeta, "Planes de pago", null);
		TipoBasicSearchGridRow<PlanPago> ppRow = dialog.show();
		PlanPago planPago = null;
		// When show yields null because nothing was picked, null is returned instead of a plan.
		if (ppRow != null) {
			planPago = ppRow.getTipo();
		}
		return planPago;
	}

	

}
