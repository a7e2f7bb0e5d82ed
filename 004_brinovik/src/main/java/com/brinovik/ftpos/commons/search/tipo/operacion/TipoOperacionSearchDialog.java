/*
 * Provides a search dialog for operation types that also reacts to the issue-type column of the
 * grid. Listeners remember the last cell the user selected. When a row is confirmed by key in that
 * column and the row's issue type can be edited, a SelectTipoEmisionEvent is published. isConfirm
 * uses the same remembered cell, together with a flag set by the OK button, to tell the base
 * dialog how to treat a confirmation.
 */
package com.brinovik.ftpos.commons.search.tipo.operacion;

import com.brinovik.ftpos.commons.event.SelectTipoEmisionEvent;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class TipoOperacionSearchDialog extends SimpleSearchDialog<TipoOperacionSearchGridRow> {
	

	/**
	 * This is set only when the OK button is pressed. isConfirm clears it again, so it affects
	 * just one following check.
	 */
	private Boolean confirmaBoton = false;
	/**
	 * This holds the last cell selection event from the grid and stays null until the user selects
	 * a cell. Both the key listener and isConfirm read which column it came from.
	 */
	private GridCellSelectionEvent<TipoOperacionSearchGridRow> ultimaSeleccionada;

	public TipoOperacionSearchDialog(Shell parentShell, List<TipoOperacion> tipos) {
		super(TipoOperacion.class, parentShell, TipoOperacionSearchGridRow.class, new TipoOperacionAsyncProvider(tipos), "Operaciones", 0, null);
		
	}

	@Override
	protected boolean getConfirmOnQuickSearch() {
		return true;
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		getSearchGrid().addGridCellSelectionEventListener(new GridCellSelectionEventListener<TipoOperacionSearchGridRow>() {

			@Override
			public void selection(GridCellSelectionEvent<TipoOperacionSearchGridRow> event) {
				// Only the most recent selection is kept, and each new one replaces the old.
				ultimaSeleccionada = event;
			}
		});

		getSearchGrid().addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<TipoOperacionSearchGridRow>() {

			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<TipoOperacionSearchGridRow> event) {
				// The event is published only when the last selected cell is in the tipoEmision
				// column and the confirmed row passes the editable check. A confirmation in any
				// other column does nothing here.
				if (ultimaSeleccionada != null && TipoOperacionSearchGridRow.TIPO_EMISION.equals(ultimaSeleccionada.getPropertyName())) {
					TipoOperacionSearchGridRow.TipoEmisionEditableChecker chequer = new TipoOperacionSearchGridRow.TipoEmisionEditableChecker();
					if (chequer.check(event.getRow()))
						Publisher.pushEvent(new SelectTipoEmisionEvent(event.getRow()));
				}
			}
		});
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The flag must be set before okPressed so that an isConfirm call made during closing
			// sees the OK button as the cause.
			confirmaBoton = true;
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean isConfirm() {
		if (ultimaSeleccionada == null)
			return false;

		// The result is true only when the last selection was in the issue-type column and OK was
		// not pressed. For example, after clicking OK the flag is true, so the result is false.
		// The flag is also reset on that same call.
		boolean resultado = !confirmaBoton && TipoOperacionSearchGridRow.TIPO_EMISION.equals(ultimaSeleccionada.getPropertyName());
		confirmaBoton = false; // blanqueo variable
		return resultado;
	}
}
