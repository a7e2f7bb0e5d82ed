/*
 * A multiselect search dialog over TransporteRow, fed by a TransporteAsyncProvider built from the
 * given manager and starting from the caller's filter text. Its overrides set a translated shell
 * title and leave Enter without a row-confirmation listener.
 */
package com.brinovik.ftpos.commons.search.transporte;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TransporteSearchDialog extends AbstractMultiselectSearchDialog<TransporteRow> {
	
	public TransporteSearchDialog(Shell parentShell, final IGenericEntidadManager manager, String filter) {
		// Passes the Transporte entity class, TransporteRow as the row type, a new provider for
		// each dialog, and the filter text as the initial search.
		super(Transporte.class, parentShell, TransporteRow.class, null, new TransporteAsyncProvider(manager), "Transporte", 0, filter);
	}

	@Override
	protected void createMultiselectControlsComponents(Composite multiselectControlsArea) {
		// No extra controls are added to the multiselect area; only the translated window title is
		// set.
		getShell().setText(MessagesManager.tra("@@SeleccionTransporte"));
	}

	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
		// Enter no confirma la seleccion de filas en este dialogo
	}
}
