/*
 * Search dialog over a comprobante list the caller passes in. It hides the filter area and returns
 * the rows the user picks. createProvider wraps that list so each OperacionValor becomes a row.
 * myShow creates the dialog, attaches cancel-key and empty-result listeners, maximizes and opens
 * it, then collects the checked rows. If none are checked it falls back to the grid's selected row
 * or the inherited row field. Rescue and payment-edit validations are overridden to always pass.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ComprobanteExistingListSearchDialog extends AbstractComprobanteSearchDialog<ComprobanteSearchGridRow> {

	public ComprobanteExistingListSearchDialog(Shell parentShell, ICoreManager coreManager,
			IPuestoVentaManager puestoVentaManager, IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta,
			List<SubTipoValor> subTiposValor, TipoOperacionProvider tipoOperacionProvider, ILocalSession localSession,
			IEntidadManager<Caja, EntidadRelacion> cajaManager, List<OperacionValor> comprobantes) {
		// Passes null where the base constructor takes the argument after the user manager, and
		// hands comprobantes to the base class, which stores what createProvider later reads.
		super(ComprobanteSearchGridRow.class, parentShell, coreManager, puestoVentaManager, usuarioManager, null,
				subTiposValor, tipoOperacionProvider, localSession, cajaManager, comprobantes);
		setShowFilterArea(false);
	}

	@Override
	protected DataAsyncProvider<ComprobanteSearchGridRow> createProvider() {
		// comprobantes ya se carga por parametro en el BaseConstructor.
		return new ComprobanteExistingListProvider(comprobantes);
	}
	
	@Override
	protected boolean isRescatable(Operacion operacion) {
		return true;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		// The confirm button's id is the RESCATAR ordinal plus 100; confirm is then reset to false
		// before the button colors are applied.
		createConfirmButton(buttonBar, ComprobanteSearchAccion.RESCATAR.ordinal() + 100, "@@RescatarButtonSearchComprobante");
		createCancelButton(buttonBar);
		confirm = false;
		changeConfirmAndCancelButtonsColor();
	}
	
	@Override
	protected boolean validarCrearOperacionEdicionFormasPago(ComprobanteSearchGridRow selectedRow) {
		return true;
	}

	@Override
	public List<ComprobanteSearchGridRow> myShow() {

		// now "create" the dialog
		create();

		// add my listeners
		addMyListeners();

		// Runs after create() has built the shell, so getShell() is not null here.
		getShell().setMaximized(true);
		getShell().forceActive();

		// now "open" the dialog
		int retCode = open();

		// Any return code other than CANCEL_ID, including the confirm button's id, gathers the
		// selection into rowsAcumuladas.
		if (retCode != IDialogConstants.CANCEL_ID) {
			actualizarRowsAcumuladas();
			return rowsAcumuladas; // puede ser vacío o varios
		} else {
			// Clearing the shared list makes a cancelled dialog return an empty list, even if rows
			// had been accumulated before.
			rowsAcumuladas.clear();
			return rowsAcumuladas; // siempre vacío si cerró con la X del la ventana
		}
	}
	
	private void addMyListeners() {
		// Attached after create(), which builds the dialog's widgets, including the search grid
		// these listeners are added to.
		searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {
			@Override
			public void cancel(CancelKeyEvent event) {
				// Clearing row keeps actualizarRowsAcumuladas from falling back to a previously
				// chosen row after a cancel.
				row = null;
				// The close is posted to the UI thread, and the shell is checked for disposal
				// because it may already be closed when the runnable runs.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (getShell() != null && !getShell().isDisposed())
							close();
					}
				});
			}
		});

		searchGrid.addNoRowsAddedEventListener(new NoRowsAddedEventListener() {
			@Override
			public void noRowsAdded(NoRowsAddedEvent event) {

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						// The grid may be disposed by the time the posted runnable runs, so the
						// warning and focus change are skipped then.
						if (!searchGrid.isDisposed()) {
							// No Search results avaliable
							notifierShell = NotifierDialog.notify("@@Search",
									MessagesManager.tra("@@TheresNoWithTheCurrentFilter", new String[] { descripcionElementos }),  NotificationType.WARN);
							parentShell.layout();

							// Returns focus to the filter so the user can change the search after
							// the warning.
							getFilter().forceFocus();
						}
					}
				});
			}
		});
	}

	/**
	 * Adds to rowsAcumuladas without clearing it first. Every grid row whose isSelected() is true
	 * is added, in grid order. Only when that adds nothing does it fall back to the grid's
	 * highlighted row, or, failing that, to the inherited row field. For example, two checked rows
	 * give a two-element list, and no checked rows with one highlighted row give a one-element
	 * list. With the grid disposed or null the list comes back unchanged.
	 */
	@Override
	public List<ComprobanteSearchGridRow> actualizarRowsAcumuladas() {
		
		// Por las dudas, si presiona CANCEL, se va a cerrar el shell y ya no se puede mandar el
		// mensaje al searchgrid para que devuelva las rows seleccionadas. Por eso el controlo.
		if (searchGrid != null && !searchGrid.isDisposed()) {
			List<ComprobanteSearchGridRow> list = searchGrid.getGridRows();
			for (ComprobanteSearchGridRow item : list) {
				if (item.isSelected()) {
					rowsAcumuladas.add(item);
				}
			}
			
			if (rowsAcumuladas.isEmpty()) {
				ComprobanteSearchGridRow selected = searchGrid.getSelectedRow();
				if (selected != null)
					rowsAcumuladas.add(selected);
				else if (row != null) {
					rowsAcumuladas.add(row);
				}
			}
			return rowsAcumuladas;
		}
		
		return rowsAcumuladas;
	}
	
}
