/*
 * Search box for picking a payment plan from a list that the caller supplies through the setter;
 * each new dialog is built over whatever list is held at that moment.
 */
package com.brinovik.ftpos.commons.search.tipo.planpago;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class PlanPagoSearchBox extends SearchBox<TipoBasicSearchGridRow<PlanPago>> {

	/**
	 * Stays null until setPlanesPago is called, so a dialog opened before then gets a null list.
	 */
	private List<PlanPago> planesPago;
	
	public PlanPagoSearchBox(Class<? extends PlanPago> clase, Composite parent,
			int style, IGenericEntidadManager iGenericEntidadManager) {
		super(parent, style, "Entidad 2:", "Seleccione un plan de pago", 0);
	}

	@Override
	protected PlanPagoSearchDialog getNewDialog() {
		// The dialog is parented to the active workbench window's shell, not to this box's own
		// shell.
		return new PlanPagoSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),planesPago, "planes de pago", null);
	}

	
	public void setPlanesPago(List<PlanPago> planesPago) {
		this.planesPago = planesPago;
	}

	public List<PlanPago> getPlanesPago() {
		return planesPago;
	}

}
