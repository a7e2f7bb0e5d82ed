/*
 * Multiselect dialog over lines, fed by a LineaAsyncProvider built from the full and selected
 * lists, that only sets a translated title and turns off keyboard confirmation.
 */
package com.brinovik.ftpos.commons.search.caja.linea;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LineaSearchDialog extends AbstractMultiselectSearchDialog<LineaRow> {

	public LineaSearchDialog(Shell parentShell, List<Entidad> todasLasLineas, List<Entidad> lineasSeleccionadas, String filter) {
		// The null fourth argument is passed through as is, and one provider is built per dialog.
		super(Entidad.class, parentShell, LineaRow.class, null, new LineaAsyncProvider(todasLasLineas, lineasSeleccionadas), "lineas", 0, filter);
	}

	@Override
	protected void createMultiselectControlsComponents(Composite multiselectControlsArea) {
		// No extra multiselect controls are added, so this hook only sets the translated window
		// title.
		getShell().setText(MessagesManager.tra("@@SeleccionCajasLineas"));
	}
	
	/**
	 * Sin confirmación de selección por teclado.
	 */
	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
		
	}
}
