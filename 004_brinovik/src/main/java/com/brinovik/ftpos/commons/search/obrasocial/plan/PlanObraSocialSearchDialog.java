/*
 * Plan search dialog with four ways to build it. One shows a fixed list of plans. The other three
 * query through PlanObraSocialAsyncProvider, with or without a parent plan and an initial name
 * filter. The last constructor can turn cancelling off, and cancelPressed then ignores the cancel
 * action.
 */
package com.brinovik.ftpos.commons.search.obrasocial.plan;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class PlanObraSocialSearchDialog extends SimpleSearchDialog<PlanObraSocialSearchGridRow> {

	/**
	 * Defaults to true so that the constructors that never set it keep the normal cancel
	 * behaviour.
	 */
	private boolean withCancelButton = true;

	public PlanObraSocialSearchDialog(Shell parentShell, List<PlanObraSocial> planes) {
		super(PlanObraSocial.class, parentShell, PlanObraSocialSearchGridRow.class,
				new PlanObraSocialExistingListAsyncProvider(planes), "planes", 0);
	}

	public PlanObraSocialSearchDialog(Shell parentShell, IEntidadManager<PlanObraSocial, EntidadRelacion> managerLocal,
			String nombrePlan, PlanObraSocial planObraSocialPadre, long tipoRelacion) {
		super(PlanObraSocial.class, parentShell, PlanObraSocialSearchGridRow.class,
				new PlanObraSocialAsyncProvider(managerLocal, planObraSocialPadre, tipoRelacion), "planes", 0);
		
		// Set after super because the provider is created inside the super call and only becomes
		// reachable once it returns.
		getDataAsyncProvider().getFilter().setTextFilter(nombrePlan);
	}

	public PlanObraSocialSearchDialog(Shell parentShell, IEntidadManager<PlanObraSocial, EntidadRelacion> managerLocal,
			String nombrePlan, long tipoRelacion) {
		super(PlanObraSocial.class, parentShell, PlanObraSocialSearchGridRow.class,
				new PlanObraSocialAsyncProvider(managerLocal, null, tipoRelacion), "planes", 0);
		
		getDataAsyncProvider().getFilter().setTextFilter(nombrePlan);
	}

	public PlanObraSocialSearchDialog(Shell parentShell, IEntidadManager<PlanObraSocial, EntidadRelacion> managerLocal,
			PlanObraSocial planObraSocialPadre, long tipoRelacion, boolean withCancelButton) {
		super(PlanObraSocial.class, parentShell, PlanObraSocialSearchGridRow.class, new PlanObraSocialAsyncProvider(
				managerLocal, planObraSocialPadre, tipoRelacion), "planes", 0);
		// Kept both in the base dialog and in this field, because cancelPressed reads the local
		// copy.
		super.setWithCancelButton(withCancelButton);
		this.withCancelButton = withCancelButton;
		setShellStyle(147456);
	}

	@Override
	protected void cancelPressed() {
		// When false, the cancel action does nothing and the dialog stays open.
		if (withCancelButton) {
			super.cancelPressed();
		}
	}
}
