/*
 * Multiple-selection search dialog for address groups that keeps checked rows across successive
 * searches. rowsAcumuladas is the shared selection state: the provider reads it to pre-check
 * results, and actualizarRowsAcumuladas syncs it from the grid before each refilter and after the
 * dialog closes. myShow creates the dialog, adds its own key listeners, opens it maximized and
 * returns the accumulated list once open returns. Double-click selection and the base keyboard
 * confirmation are disabled, so key handling comes only from addMyListeners.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.event.CancelKeyEvent;
import com.brinovik.ftpos.grid.event.CancelKeyEventListener;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.NoRowsAddedEvent;
import com.brinovik.ftpos.grid.event.NoRowsAddedEventListener;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GrupoDeDireccionesMultipleSearchDialog extends SimpleSearchDialog<GrupoDeDireccionesMultipleSearchGridRow>{
				
		/**
		 * Public because the provider reads it directly. It holds the rows checked across every
		 * filter applied in this dialog.
		 */
		public List<GrupoDeDireccionesMultipleSearchGridRow> rowsAcumuladas = new ArrayList<>();
		GrupoDeDireccionesMultipleAsyncProvider dataAsyncProvider;

		public GrupoDeDireccionesMultipleSearchDialog(Shell parentShell, IGrupoDireccionesManager manager, String elemDescription, String filter){
			super(GrupoDeDirecciones.class, parentShell, GrupoDeDireccionesMultipleSearchGridRow.class, new GrupoDeDireccionesMultipleAsyncProvider(manager), elemDescription, filter);	
			// Both constructors cast the provider created in the super call and link it back to
			// this dialog so its searches can read rowsAcumuladas.
			dataAsyncProvider = (GrupoDeDireccionesMultipleAsyncProvider) super.dataAsyncProvider;
			dataAsyncProvider.setDialog(this);
			setFocoFiltro(true);
			setConfirmWhenUniqueResult(false);
		}
		
		public GrupoDeDireccionesMultipleSearchDialog(Shell parentShell, IGrupoDireccionesManager manager, String elemDescription, int minChars, String filter){
			super(GrupoDeDirecciones.class, parentShell, GrupoDeDireccionesMultipleSearchGridRow.class,
					new GrupoDeDireccionesMultipleAsyncProvider(manager), elemDescription, minChars, filter);	
			dataAsyncProvider = (GrupoDeDireccionesMultipleAsyncProvider) super.dataAsyncProvider;
			dataAsyncProvider.setDialog(this);
			setFocoFiltro(true);
			setConfirmWhenUniqueResult(false);
		}

		@Override
		public List<GrupoDeDireccionesMultipleSearchGridRow> myShow(){
			create();
			addMyListeners();
			this.getShell().setMaximized(true);
			this.getShell().forceActive();
			open();
			// Runs after open returns, so checks made in the last result set are captured before
			// the list is returned.
			actualizarRowsAcumuladas();
			return rowsAcumuladas;
		}

		private void addMyListeners() {
			searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<GrupoDeDireccionesMultipleSearchGridRow>() {
				@Override
				public void rowSelected(ConfirmRowSelectionKeyEvent<GrupoDeDireccionesMultipleSearchGridRow> event) {
					// close is posted with asyncExec, so the dialog closes only after handling of
					// the current key event has finished.
					row = event.getRow();
					Display.getDefault().asyncExec(new Runnable() {			
						@Override
						public void run() {
							close();
						}
					});					
				}
			});
			searchGrid.addCancelKeyEventListener(new CancelKeyEventListener() {
				@Override
				public void cancel(CancelKeyEvent event) {
					// Cancel clears row but not rowsAcumuladas, so myShow still returns the
					// accumulated checks.
					row=null;
					Display.getDefault().asyncExec(new Runnable() {			
						@Override
						public void run() {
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
							// The posted runnable may run after the dialog has closed, so it does
							// nothing if the grid is already disposed.
							if (!searchGrid.isDisposed()) {
								notifierShell = NotifierDialog.notify("@@Search", //$NON-NLS-1$
										MessagesManager.tra("@@TheresNoWithTheCurrentFilter", new String[] { descripcionElementos }), //$NON-NLS-1$
										NotificationType.WARN);
								parentShell.layout();
								getFilter().forceFocus();
							}
						}
					});
				}
			});
		}
		
		@Override
		protected void addMouseListener() {
			// Evitamos que al hacer doble click en la grilla se seleccione un elemento.
		}
		
		@Override
		protected void addConfirmRowSelectionKeyEventListener() {
			// La confirmacion por teclado se maneja en addMyListeners().
		}

		/**
		 * For each visible row, an already accumulated id that is now unchecked is removed, and a
		 * new id that is checked is added. Example: with accumulated {1,2}, a grid showing 2
		 * unchecked and 3 checked gives {1,3}. Rows not in the current results are left untouched.
		 */
		private void actualizarRowsAcumuladas() {
			for(GrupoDeDireccionesMultipleSearchGridRow item : searchGrid.getGridRows()) {
				boolean operado = false;
				for(GrupoDeDireccionesMultipleSearchGridRow row : rowsAcumuladas) {
					// The removal inside this loop is followed at once by break, so iteration does
					// not continue over the changed list.
					if(item.getId().equals(row.getId())) {
						operado = true;
						if(!item.isSelected()) {
							rowsAcumuladas.remove(row);							
						}
						break;
					}
				}
				if(!operado) {					
					if(item.isSelected()) {
						rowsAcumuladas.add(item);
					}
				}
			}
		}

		@Override
		public void refilter() {
			// Syncing first keeps the checks from the current results before the new filter
			// reloads the grid.
			actualizarRowsAcumuladas();
			super.refilter();
		}
		
}
